/*
 * Fixed error texts for account creation, authentication and switching, held as compile-time
 * string constants on a stateless single instance.
 */
package com.beltatia.platform.services.authentication;

public final class AuthenticationMessage {
    public static final AuthenticationMessage INSTANCE = new AuthenticationMessage();

    public static final String ACCOUNT_ID_MUST_NOT_BE_BLANK = "Account identifier must not be null or empty.";
    public static final String SECURITY_TOKEN_REQUIRED_FOR_REMOTE_SWITCH = "A security token is required to switch to a remote account. Use SwitchToLocalAccount when no token is available.";
    public static final String ACCOUNT_ID_REQUIRED_WITH_SECURITY_TOKEN = "An account identifier is required when authenticating with a security token.";
    public static final String ACCOUNT_NOT_FOUND_ON_DEVICE = "Account not found in device, it must be created prior to authentication.";
    public static final String RESPONSE_DECODE_FAILED = "Failed to deserialize server response.";
    /**
     * Joining two constants keeps this a compile-time constant: the decode failure text, a space,
     * then the not-persisted note.
     */
    public static final String RESPONSE_DECODE_FAILED_AND_NOT_PERSISTED = RESPONSE_DECODE_FAILED + " Account was not persisted.";
    public static final String SWITCH_ALREADY_IN_PROGRESS = "Another account switch or authentication is in progress. Retry once it completes.";

    /**
     * A private constructor makes INSTANCE the only instance.
     */
    private AuthenticationMessage() { }
}

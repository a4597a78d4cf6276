/*
 * Authentication states, each with a fixed integer from 0 to 2 for callers that need a numeric
 * form.
 */
package com.beltatia.platform.services.authentication;

import com.beltatia.platform.api.PlatformBindingApi;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

@PlatformBindingApi
public enum AuthenticationStatus {
    UNAUTHENTICATED(0),
    AUTHENTICATING(1),
    AUTHENTICATED(2);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * Stored explicitly, so reordering the constants would not change a state's number, as it
     * would with ordinal().
     */
    private final int rawValue;

    AuthenticationStatus(int rawValue) { this.rawValue = rawValue; }

    public static EnumEntries getEntries() { return $ENTRIES; }

    public final int getRawValue() { return rawValue; }
}

/*
 * The value passed to the error handler of refreshItemDefinitionsInternal when an item definition
 * refresh fails: a ResponseCode and a message, immutable once of has built it.
 */
package com.solsalor.fdk;

public class RefreshItemDefinitionsErrorResult {

    private final ResponseCode code;
    private final String message;

    private RefreshItemDefinitionsErrorResult(ResponseCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public static RefreshItemDefinitionsErrorResult of(ResponseCode code, String message) {
        return new RefreshItemDefinitionsErrorResult(code, message);
    }

    public String message() {
        return this.message;
    }

    public ResponseCode responseCode() {
        return this.code;
    }

    @Override
    public String toString() {
        // There are no null checks, so a missing code or message is printed as null.
        return "RefreshItemDefinitionsErrorResult{" +
                "code=" + this.code +
                ", message='" + this.message + "'" +
                '}';
    }

}

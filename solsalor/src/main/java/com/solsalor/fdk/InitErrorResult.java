/*
 * Holds the ResponseCode and message that CoreServiceInternal.initApplication passes to its error
 * handler; the private constructor leaves of as the only way to build one.
 */
package com.solsalor.fdk;

public class InitErrorResult {

    private final ResponseCode code;
    private final String message;

    private InitErrorResult(ResponseCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public static InitErrorResult of(ResponseCode code, String message) {
        return new InitErrorResult(code, message);
    }

    public String message() {
        return this.message;
    }

    public ResponseCode responseCode() {
        return this.code;
    }

    @Override
    public String toString() {
        // A null code or message appears as null in the text.
        return "InitErrorResult{" +
                "code=" + this.code +
                ", message='" + this.message + "'" +
                '}';
    }

}

/*
 * Holds the ResponseCode and message that a failed queryIncompletePurchasesInternal call passes to
 * its error handler. Both fields are final and set once by of, the only way in, since the
 * constructor is private.
 */
package com.solsalor.fdk;

public class QueryIncompletePurchasesErrorResult {

    private final ResponseCode code;
    private final String message;

    private QueryIncompletePurchasesErrorResult(ResponseCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public static QueryIncompletePurchasesErrorResult of(ResponseCode code, String message) {
        return new QueryIncompletePurchasesErrorResult(code, message);
    }

    public String message() {
        return this.message;
    }

    public ResponseCode responseCode() {
        return this.code;
    }

    @Override
    public String toString() {
        // Either field prints as null when it is null.
        return "QueryIncompletePurchasesErrorResult{" +
                "code=" + this.code +
                ", message='" + this.message + "'" +
                '}';
    }

}

/*
 * Carries a failed billing service init, a ResponseCode and a message, to the error handler of
 * initBillingServiceInternal; it is built only through of and never changed afterwards.
 */
package com.solsalor.fdk;

public class BillingServiceInitErrorResult {

    private final ResponseCode code;
    private final String message;

    private BillingServiceInitErrorResult(ResponseCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public static BillingServiceInitErrorResult of(ResponseCode code, String message) {
        return new BillingServiceInitErrorResult(code, message);
    }

    public String message() {
        return this.message;
    }

    public ResponseCode responseCode() {
        return this.code;
    }

    @Override
    public String toString() {
        // Neither field is checked, so a null one prints as null.
        return "BillingServiceInitErrorResult{" +
                "code=" + this.code +
                ", message='" + this.message + "'" +
                '}';
    }

}

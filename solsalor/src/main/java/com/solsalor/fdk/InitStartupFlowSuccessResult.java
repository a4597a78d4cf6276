/*
 * Immutable holder for the message of a successful startup flow, built only through the static of
 * factory since the constructor is private; toString wraps the message in single quotes.
 */
package com.solsalor.fdk;

public class InitStartupFlowSuccessResult {

    private final String message;

    private InitStartupFlowSuccessResult(String message) {
        this.message = message;
    }

    public static InitStartupFlowSuccessResult of(String message) {
        return new InitStartupFlowSuccessResult(message);
    }

    public String message() {
        return this.message;
    }

    @Override
    public String toString() {
        return "InitStartupFlowSuccessResult{" +
                "message='" + this.message + "'" +
                '}';
    }

}

/*
 * Immutable message holder for a successful init, created only via the static of factory; toString
 * quotes the message and prints a null message as the text null.
 */
package com.solsalor.fdk;

public class InitSuccessResult {

    private final String message;

    private InitSuccessResult(String message) {
        this.message = message;
    }

    public static InitSuccessResult of(String message) {
        return new InitSuccessResult(message);
    }

    public String message() {
        return this.message;
    }

    @Override
    public String toString() {
        return "InitSuccessResult{" +
                "message='" + this.message + "'" +
                '}';
    }

}

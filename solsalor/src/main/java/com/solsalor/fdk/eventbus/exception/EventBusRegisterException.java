/*
 * Unchecked exception that keeps both a message and the underlying cause.
 */
package com.solsalor.fdk.eventbus.exception;

public class EventBusRegisterException extends RuntimeException {
    public EventBusRegisterException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.solsalor.fdk.eventbus.exception;

public class EventBusReadLockTimeoutException extends RuntimeException {
    public EventBusReadLockTimeoutException(String message) {
        super(message);
    }
}

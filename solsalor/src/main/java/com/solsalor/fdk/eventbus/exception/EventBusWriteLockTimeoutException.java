/*
 * Unchecked exception with a message only; no cause is recorded.
 */
package com.solsalor.fdk.eventbus.exception;

public class EventBusWriteLockTimeoutException extends RuntimeException {
    public EventBusWriteLockTimeoutException(String message) {
        super(message);
    }
}

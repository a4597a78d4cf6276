package com.solsalor.fdk.eventbus;

/** An event on the EventBus; listeners pick events by type. */
public interface Event {
    String getType();
}

package com.solsalor.fdk.eventbus;

import java.util.Collection;

/** Receives the EventBus events whose type is among its types. */
public interface EventListener {
    Collection<String> getTypes();

    void onReceive(Event event);
}

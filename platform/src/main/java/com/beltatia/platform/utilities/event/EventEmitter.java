/*
 * Broadcasts a payload to handlers kept in a weakly keyed store, which the exposed Event object
 * shares; each handler receives its own subscriber and the payload.
 */
package com.beltatia.platform.utilities.event;

import com.beltatia.platform.api.Event;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class EventEmitter<Payload> {
    private final Event<Payload> event;
    private final WeakKeyedStore<Function2> store = new WeakKeyedStore<>();

    public EventEmitter() {
        final EventEmitter<Payload> eventEmitter = this;
        this.event = new Event<>(eventEmitter.store, null, 2, null);
    }

    /**
     * Handlers run in store insertion order, outside the store's lock.
     */
    public final void emit(Payload obj) {
        this.store.forEach((subscriber, handler) -> {
            ((Function2) handler).invoke(subscriber, obj);
            return Unit.INSTANCE;
        });
    }

    public final Event<Payload> getEvent() {
        return this.event;
    }
}

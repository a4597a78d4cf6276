package com.beltatia.platform.utilities.event;

import dorsavan.host.Callback2;
import dorsavan.host.LambdaBase;
import dorsavan.host.UnitValue;

/**
 * Hands one fixed payload to each handler it is given, along with that handler's owner.
 */
final class EventEmitter$emit$1 extends LambdaBase implements Callback2 {
    final Object $payload;

    public EventEmitter$emit$1(Object payload) {
        super(2);
        this.$payload = payload;
    }

    @Override
    public Object invoke(Object owner, Object handler) {
        // The cast throws ClassCastException if the handler is not a Callback2.
        invoke(owner, (Callback2) handler);
        return UnitValue.INSTANCE;
    }

    public final void invoke(Object owner, Callback2 handler) {
        handler.invoke(owner, this.$payload);
    }
}

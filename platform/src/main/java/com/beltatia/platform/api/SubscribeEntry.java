package com.beltatia.platform.api;

import dorsavan.ads.AbstractFunction;
import dorsavan.ads.Function2;
import dorsavan.ads.Unit;

/**
 * Two-argument function that calls the handler with sender and payload.
 */
final class SubscribeEntry extends AbstractFunction implements Function2 {
    final Function2 handler;

    public SubscribeEntry(Function2 handler) {
        this.handler = handler;
        super(2);
    }

    @Override
    public Object invoke(Object o, Object o2) {
        // The handler's own result is dropped; Unit.INSTANCE is always returned.
        invokeEntry(o, o2);
        return Unit.INSTANCE;
    }

    public final void invokeEntry(Object sender, Object payload) {
        this.handler.invoke(sender, payload);
    }
}

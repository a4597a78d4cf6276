/*
 * Wraps a two-argument handler as a Kotlin Function2. Its invoke passes both arguments to the
 * handler, discards the handler's result and always returns Unit.
 */
package com.beltatia.platform.api;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

final class SubscribeEntry extends Lambda implements Function2 {
    final Function2 handler;

    public SubscribeEntry(Function2 handler) {
        super(2);
        this.handler = handler;
    }

    @Override
    public Object invoke(Object o, Object o2) {
        invokeEntry(o, o2);
        return Unit.INSTANCE;
    }

    public final void invokeEntry(Object sender, Object payload) {
        this.handler.invoke(sender, payload);
    }
}

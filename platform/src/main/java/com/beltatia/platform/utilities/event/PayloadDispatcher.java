/*
 * A two-argument callback that calls each handler it receives with that handler's owner and the
 * payload captured at construction.
 */
package com.beltatia.platform.utilities.event;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class PayloadDispatcher extends Lambda implements Function2 {
    final Object $payload;

    public PayloadDispatcher(Object payload) {
        super(2);
        this.$payload = payload;
    }

    @Override
    public Object invoke(Object owner, Object handler) {
        invoke(owner, (Function2) handler);
        return Unit.INSTANCE;
    }

    public final void invoke(Object owner, Function2 handler) {
        // Exceptions thrown by the handler are not caught here and reach whoever invoked this
        // callback.
        handler.invoke(owner, this.$payload);
    }
}

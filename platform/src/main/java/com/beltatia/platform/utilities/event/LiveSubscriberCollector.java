/*
 * A two-argument callback meant for a store's forEach: each call appends the owner and its
 * handler, as a pair, to the list given at construction.
 */
package com.beltatia.platform.utilities.event;

import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.Pair;

final class LiveSubscriberCollector extends Lambda implements Function2 {
    final List<Pair> $live;

    public LiveSubscriberCollector(List<Pair> list) {
        super(2);
        this.$live = list;
    }

    @Override
    public Object invoke(Object owner, Object handler) {
        // The untyped entry point casts the handler and returns Unit, as Kotlin function types
        // expect.
        invoke(owner, (Function2) handler);
        return Unit.INSTANCE;
    }

    public final void invoke(Object owner, Function2 handler) {
        this.$live.add(new Pair(owner, handler));
    }
}

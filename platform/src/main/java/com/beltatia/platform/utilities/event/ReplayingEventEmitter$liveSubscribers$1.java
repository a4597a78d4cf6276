package com.beltatia.platform.utilities.event;

import java.util.List;

import dorsavan.host.Callback2;
import dorsavan.host.LambdaBase;
import dorsavan.host.UnitValue;
import dorsavan.host.ValuePair;

/**
 * Copies each (owner, handler) pair the store visits into the list, building the subscriber
 * snapshot.
 */
final class ReplayingEventEmitter$liveSubscribers$1 extends LambdaBase implements Callback2 {
    final List<ValuePair> $live;

    public ReplayingEventEmitter$liveSubscribers$1(List<ValuePair> list) {
        super(2);
        this.$live = list;
    }

    @Override
    public Object invoke(Object owner, Object handler) {
        // The cast throws ClassCastException if the handler is not a Callback2.
        invoke(owner, (Callback2) handler);
        return UnitValue.INSTANCE;
    }

    public final void invoke(Object owner, Callback2 handler) {
        this.$live.add(new ValuePair(owner, handler));
    }
}

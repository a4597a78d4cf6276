package com.beltatia.platform.core.applicationevents;

import dorsavan.ads.AbstractFunction;
import dorsavan.ads.Function1;
import dorsavan.ads.Unit;

/**
 * Stateless, so the shared INSTANCE serves every dispatch; observers receive no Activity.
 */
final class ActivityStoppedObserverDispatch extends AbstractFunction implements Function1 {
    public static final ActivityStoppedObserverDispatch INSTANCE = new ActivityStoppedObserverDispatch();

    public ActivityStoppedObserverDispatch() {
        super(1);
    }

    @Override
    public Object invoke(Object target) {
        // The target must be an IApplicationEventsObserver; any other element type throws
        // ClassCastException.
        this.invoke((IApplicationEventsObserver) target);
        return Unit.INSTANCE;
    }

    public final void invoke(IApplicationEventsObserver it) {
        it.OnActivityStopped();
    }
}

/*
 * Calls OnActivityResumed on each IApplicationEventsObserver it is handed; since it captures no
 * state, ApplicationEvents reuses the single INSTANCE for every resumed event instead of
 * allocating one.
 */
package com.beltatia.platform.core.applicationevents;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

final class ActivityResumedObserverDispatch extends Lambda implements Function1 {
    public static final ActivityResumedObserverDispatch INSTANCE = new ActivityResumedObserverDispatch();

    public ActivityResumedObserverDispatch() {
        super(1);
    }

    @Override
    public Object invoke(Object target) {
        this.invoke((IApplicationEventsObserver) target);
        return Unit.INSTANCE;
    }

    public final void invoke(IApplicationEventsObserver it) {
        it.OnActivityResumed();
    }
}

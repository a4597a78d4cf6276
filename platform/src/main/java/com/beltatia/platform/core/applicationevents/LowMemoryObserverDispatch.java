/*
 * Calls OnLowMemory with the captured level on each observer it is handed; because it holds state,
 * handleMemoryEvent creates a new instance per memory event rather than sharing one.
 */
package com.beltatia.platform.core.applicationevents;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

final class LowMemoryObserverDispatch extends Lambda implements Function1 {
    final int level;

    public LowMemoryObserverDispatch(int level) {
        super(1);
        this.level = level;
    }

    @Override
    public Object invoke(Object target) {
        this.invoke((IApplicationEventsObserver) target);
        return Unit.INSTANCE;
    }

    public final void invoke(IApplicationEventsObserver it) {
        it.OnLowMemory(this.level);
    }
}

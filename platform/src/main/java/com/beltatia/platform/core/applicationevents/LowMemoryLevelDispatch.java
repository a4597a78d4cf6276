/*
 * Calls each low-memory function callback with the captured level, boxed to Integer as the Object
 * argument; handleMemoryEvent builds a new one per memory event.
 */
package com.beltatia.platform.core.applicationevents;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

final class LowMemoryLevelDispatch extends Lambda implements Function1 {
    final int level;

    public LowMemoryLevelDispatch(int level) {
        super(1);
        this.level = level;
    }

    @Override
    public Object invoke(Object target) {
        this.invoke((Function1) target);
        return Unit.INSTANCE;
    }

    public final void invoke(Function1 it) {
        it.invoke(this.level);
    }
}

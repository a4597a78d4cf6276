/*
 * Function returned by schedule; invoking it cancels the scheduled future it holds.
 */
package com.beltatia.platform.services.configuration;

import java.util.concurrent.ScheduledFuture;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

final class ScheduledTaskCanceller extends Lambda implements Function0 {
    final ScheduledFuture<?> future;

    public ScheduledTaskCanceller(ScheduledFuture<?> scheduledFuture) {
        super(0);
        this.future = scheduledFuture;
    }

    @Override
    public Object invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        // Passing false lets a task that has already started run to completion; cancelling a task
        // that has finished or was already cancelled has no effect.
        this.future.cancel(false);
    }
}

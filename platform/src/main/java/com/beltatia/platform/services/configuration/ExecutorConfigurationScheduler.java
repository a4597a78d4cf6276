/*
 * Runs configuration tasks on a ScheduledExecutorService, either at once in the background or
 * after a delay given in seconds. The no-argument constructor uses one executor shared by all such
 * instances, which SharedExecutorFactory builds lazily on first use. The single-argument
 * constructor accepts any executor. schedule wraps the resulting future in a
 * ScheduledTaskCanceller so the caller can cancel the pending task.
 */
package com.beltatia.platform.services.configuration;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class ExecutorConfigurationScheduler implements ConfigurationScheduler {
    @Deprecated
    public static final double MILLIS_PER_SECOND = 1000.0d;
    private static final Companion companion = new Companion(null);
    /**
     * Holds the shared executor; the factory runs once, on the first getSharedExecutor call.
     */
    private static final Lazy sharedExecutorLazy = LazyKt.lazy(SharedExecutorFactory.INSTANCE);
    private final ScheduledExecutorService executor;

    public ExecutorConfigurationScheduler() {
        // Mask 1 tells the synthetic constructor to ignore the null argument and use the shared
        // executor.
        this(null, 1, null);
    }

    public ExecutorConfigurationScheduler(ScheduledExecutorService scheduledExecutorService) {
        scheduledExecutorService.getClass();
        this.executor = scheduledExecutorService;
    }

    public static void runBackgroundTask(Function0 task) {
        invokeBackgroundTask(task);
    }

    public static void runScheduledTask(Function0 task) {
        invokeScheduledTask(task);
    }

    private static final void invokeBackgroundTask(Function0 task) {
        task.getClass();
        task.invoke();
    }

    private static final void invokeScheduledTask(Function0 task) {
        task.getClass();
        task.invoke();
    }

    @Override
    public void runInBackground(Function0 task) {
        task.getClass();
        this.executor.execute(() -> task.invoke());
    }

    @Override
    public Function0 schedule(double delaySeconds, Function0 task) {
        task.getClass();
        // The delay is truncated to whole milliseconds, so 1.5 seconds becomes 1500 ms and 0.0004
        // seconds becomes 0, which runs without delay.
        ScheduledFuture<?> scheduledFuture = this.executor.schedule(() -> task.invoke(), (long) (delaySeconds * 1000.0d), TimeUnit.MILLISECONDS);
        // The returned function cancels the scheduled task.
        return new ScheduledTaskCanceller(scheduledFuture);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final ScheduledExecutorService getSharedExecutor() {
            return (ScheduledExecutorService) ExecutorConfigurationScheduler.sharedExecutorLazy.getValue();
        }
    }

    /**
     * Default-argument constructor: when bit 1 of mask is set, the given executor is replaced by
     * the shared one.
     */
    public ExecutorConfigurationScheduler(ScheduledExecutorService scheduledExecutorService, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? companion.getSharedExecutor() : scheduledExecutorService);
    }
}

/*
 * Runs delayed tasks on a scheduled executor, either one passed in or, by default, a single daemon
 * thread named for backoff. The no-argument constructor goes through the flagged constructor,
 * which builds the default executor when the lowest flag bit is set. schedule hands each task to
 * the executor wrapped in a lambda that runs after the delay. If the executor refuses the task, as
 * it does after shutdown, the task runs at once on the caller's thread. shutdown stops the
 * executor, so any later task takes that inline path.
 */
package com.beltatia.platform.services.networking;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function0;

public final class ExecutorNetworkingScheduler implements NetworkingScheduler {
    private static final Companion Companion = new Companion(null);
    private final ScheduledExecutorService executor;

    public ExecutorNetworkingScheduler(ScheduledExecutorService scheduledExecutorService) {
        // getClass() throws NullPointerException on a null executor, so an instance never holds
        // null.
        scheduledExecutorService.getClass();
        this.executor = scheduledExecutorService;
    }

    public ExecutorNetworkingScheduler(ScheduledExecutorService scheduledExecutorService, int i, DefaultConstructorMarker constructorMarker) {
        this((i & 1) != 0 ? Companion.createDefaultExecutor() : scheduledExecutorService);
    }

    public ExecutorNetworkingScheduler() {
        // Flag 1 makes the flagged constructor ignore the null and build the default executor.
        this(null, 1, null);
    }

    // Entry point of the scheduled lambda that runs a task.
    public static void runScheduledTask(Function0 intProvider) {
        schedule$lambda$0(intProvider);
    }

    private static final void schedule$lambda$0(Function0 intProvider) {
        intProvider.getClass();
        intProvider.invoke();
    }

    @Override // com.beltatia.platform.services.networking.NetworkingScheduler
    public void schedule(int delayMillis, Function0 task) {
        task.getClass();
        try {
            this.executor.schedule(() -> runScheduledTask(task), delayMillis, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            NetworkingLog.INSTANCE.w("Could not schedule the retry backoff; retrying without the delay.", e);
            task.invoke();
        }
    }

    public final void shutdown() {
        // shutdownNow discards tasks still waiting for their delay without running them, and the
        // returned list of those tasks is ignored.
        this.executor.shutdownNow();
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final ScheduledExecutorService createDefaultExecutor() {
            ScheduledExecutorService newSingleThreadScheduledExecutor = Executors.newSingleThreadScheduledExecutor(new NetworkingThreadFactory());
            newSingleThreadScheduledExecutor.getClass();
            return newSingleThreadScheduledExecutor;
        }

        // Entry point used by NetworkingThreadFactory to create the backoff thread.
        public static Thread newBackoffThread(Runnable runnable) {
            return createDefaultExecutor$lambda$1(runnable);
        }

        private static final Thread createDefaultExecutor$lambda$1(Runnable runnable) {
            Thread thread = new Thread(runnable, "platform-networking-backoff");
            // As a daemon, this thread does not keep the JVM running at exit.
            thread.setDaemon(true);
            return thread;
        }
    }
}

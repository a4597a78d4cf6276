/*
 * Lazy-initializer function that builds the single-thread scheduled executor shared by
 * configuration schedulers.
 */
package com.beltatia.platform.services.configuration;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class SharedExecutorFactory extends Lambda implements Function0 {
    public static final SharedExecutorFactory INSTANCE = new SharedExecutorFactory();

    public SharedExecutorFactory() {
        super(0);
    }

    public static Thread createDaemonThread(Runnable runnable) {
        return buildDaemonThread(runnable);
    }

    private static final Thread buildDaemonThread(Runnable runnable) {
        // The daemon flag means this thread does not keep the JVM running on its own.
        Thread thread = new Thread(runnable, "wildlife-platform-configuration");
        thread.setDaemon(true);
        return thread;
    }

    @Override
    public final ScheduledExecutorService invoke() {
        // A single worker thread runs every task on this executor one at a time.
        return Executors.newSingleThreadScheduledExecutor(new ConfigurationThreadFactory());
    }
}

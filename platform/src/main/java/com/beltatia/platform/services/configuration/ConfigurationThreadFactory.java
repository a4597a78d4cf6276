/*
 * Supplies threads to an executor by passing each runnable to
 * SharedExecutorFactory.createDaemonThread, and adds no state or settings of its own.
 */
package com.beltatia.platform.services.configuration;

import java.util.concurrent.ThreadFactory;

public final class ConfigurationThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        // Every thread is a daemon named wildlife-platform-configuration.
        return SharedExecutorFactory.createDaemonThread(runnable);
    }
}

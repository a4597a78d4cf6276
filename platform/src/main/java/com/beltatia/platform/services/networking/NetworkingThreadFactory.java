/*
 * Creates each executor thread by handing the runnable to the scheduler's backoff-thread helper,
 * keeping no state.
 */
package com.beltatia.platform.services.networking;

import java.util.concurrent.ThreadFactory;

public final class NetworkingThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        return ExecutorNetworkingScheduler.Companion.newBackoffThread(runnable);
    }
}

/*
 * Runs a task after a delay in milliseconds.
 */
package com.beltatia.platform.services.networking;

import kotlin.jvm.functions.Function0;

public interface NetworkingScheduler {
    void schedule(int delayMillis, Function0 task);
}

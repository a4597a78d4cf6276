/*
 * Schedules a task after a delay in milliseconds and shuts the scheduler down.
 */
package com.beltatia.platform.services.telemetry;

import kotlin.jvm.functions.Function0;

public interface TelemetryScheduling {
    TelemetryScheduledWork schedule(int initialDelayMillis, Function0 task);

    void shutdown();
}

package com.beltatia.platform.services.telemetry;

import com.beltatia.platform.api.Event;
import com.beltatia.platform.api.telemetry.Telemetry;

import java.util.List;

/**
 * Extends Telemetry with flush, pause, resume and dispose control, plus one event carrying a
 * Boolean and one carrying a metric data list.
 */
public interface TelemetryInternal extends Telemetry {
    Event<Boolean> getSamplingUpdated();

    Event<List<TelemetryMetricData>> getFlushed();

    enum FlushLoopStatus {
        RUNNING,
        WAITING_FOR_ACTIVATION,
        SUSPENDED
    }

    FlushLoopStatus getFlushStatus();

    boolean isEnabled();

    void resume();

    void flush();

    void applicationEnteredBackground();

    void pause();

    void dispose();
}

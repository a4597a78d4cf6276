package com.beltatia.platform.services.telemetry;

import com.beltatia.platform.utilities.logging.ServiceLog;

/**
 * Built with "WLPTelemetry". The private constructor keeps INSTANCE the only instance.
 */
public final class PlatformTelemetryLog extends ServiceLog {
    private PlatformTelemetryLog() {
        super("WLPTelemetry");
    }

    public static final PlatformTelemetryLog INSTANCE = new PlatformTelemetryLog();
}

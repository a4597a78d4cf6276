package com.beltatia.platform.services.trackingtransparency;

import com.beltatia.platform.utilities.logging.ServiceLog;

public final class TrackingTransparencyLog extends ServiceLog {
    /**
     * One shared logger, and every message goes out under the TrackingTransparency name.
     */
    public static final TrackingTransparencyLog INSTANCE = new TrackingTransparencyLog();

    private TrackingTransparencyLog() {
        super("TrackingTransparency");
    }
}

package com.beltatia.platform.services.analytics;

import com.beltatia.platform.utilities.logging.ServiceLog;

/** The [ServiceLog] for the analytics service. */
public final class AnalyticsLog extends ServiceLog {

    /**
     * Shared instance; every analytics log line goes through it.
     */
    public static final AnalyticsLog INSTANCE = new AnalyticsLog();

    private AnalyticsLog() {
        super("Analytics");
    }
}

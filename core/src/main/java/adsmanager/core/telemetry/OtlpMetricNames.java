/*
 * Defines metric name strings for counting errors and dropped errors, SDK initialisation and its
 * duration in milliseconds, and ad view attempts and view starts.
 */
package adsmanager.core.telemetry;

public final class OtlpMetricNames {
    public static final String ERROR = "wildlife.ads.sdk.error";
    public static final String ERROR_DROPPED = "wildlife.ads.sdk.error.dropped";
    public static final OtlpMetricNames INSTANCE = new OtlpMetricNames();
    public static final String INIT = "wildlife.ads.sdk.init";
    public static final String INIT_DURATION = "wildlife.ads.sdk.init.duration_ms";
    public static final String VIEW_ATTEMPT = "wildlife.ads.sdk.view_attempt";
    public static final String VIEW_START = "wildlife.ads.sdk.view_start";

    private OtlpMetricNames() {
    }
}

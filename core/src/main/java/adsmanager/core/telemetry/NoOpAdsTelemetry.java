/*
 * A singleton AdsTelemetry that discards every error report and event count; the private
 * constructor leaves INSTANCE as the only instance.
 */
package adsmanager.core.telemetry;

import java.util.Map;

public final class NoOpAdsTelemetry implements AdsTelemetry {
    public static final NoOpAdsTelemetry INSTANCE = new NoOpAdsTelemetry();

    private NoOpAdsTelemetry() {
    }

    @Override
    public void reportError(TelemetryErrorCode errorCode, String source, Throwable throwable) {
    }

    @Override
    public void countEvent(String eventName, Map<String, String> tags) {
    }
}

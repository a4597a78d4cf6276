/*
 * A singleton AdsTelemetryController whose every method, reporting and lifecycle alike, does
 * nothing, so it can be held in place of a working controller without callers checking for null.
 */
package adsmanager.core.telemetry;

import adsmanager.core.analytics.SdkSessionKeys;
import adsmanager.core.configuration.TelemetryConfig;

import java.util.Map;

public final class NoOpAdsTelemetryController implements AdsTelemetryController {
    /**
     * The private constructor makes this the sole instance; setSessionKeys, applyConfig and start
     * ignore their arguments.
     */
    public static final NoOpAdsTelemetryController INSTANCE = new NoOpAdsTelemetryController();

    private NoOpAdsTelemetryController() {
    }

    @Override
    public void reportError(TelemetryErrorCode errorCode, String source, Throwable throwable) {
    }

    @Override
    public void countEvent(String eventName, Map<String, String> tags) {
    }

    @Override
    public void setSessionKeys(SdkSessionKeys keys) {
    }

    @Override
    public void applyConfig(TelemetryConfig config) {
    }

    @Override
    public void start(TelemetryIdentity identity) {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onForeground() {
    }
}

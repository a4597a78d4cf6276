/*
 * Extends AdsTelemetry with controls to set session keys, apply configuration, start with an
 * identity, and react to background and foreground transitions.
 */
package adsmanager.core.telemetry;

import adsmanager.core.analytics.SdkSessionKeys;
import adsmanager.core.configuration.TelemetryConfig;

public interface AdsTelemetryController extends AdsTelemetry {
    void setSessionKeys(SdkSessionKeys keys);

    void applyConfig(TelemetryConfig config);

    void start(TelemetryIdentity identity);

    void onBackground();

    void onForeground();
}

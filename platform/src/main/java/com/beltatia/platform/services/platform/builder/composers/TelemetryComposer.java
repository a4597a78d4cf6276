/*
 * Builds the telemetry service for an Activity by wiring a config derived from identification and
 * the shared networking instance into its dependencies. It has no failure path and returns the
 * implementation directly, so the core builder can bind metrics and enable networking telemetry
 * right after.
 */
package com.beltatia.platform.services.platform.builder.composers;

import android.app.Activity;

import com.beltatia.platform.api.identification.Identification;
import com.beltatia.platform.api.telemetry.TelemetryOptions;
import com.beltatia.platform.services.networking.NetworkingInternal;
import com.beltatia.platform.services.telemetry.PlatformTelemetryConfig;
import com.beltatia.platform.services.telemetry.PlatformTelemetryDependencies;
import com.beltatia.platform.services.telemetry.TelemetryImpl;
import com.beltatia.platform.services.telemetry.TelemetryInternal;

public final class TelemetryComposer {
    public static final TelemetryComposer INSTANCE = new TelemetryComposer();

    private TelemetryComposer() {
    }

    /**
     * The telemetry config is derived from identification. Telemetry gets the same networking
     * instance that the caller later enables telemetry on. Null options take the implementation's
     * defaulted constructor.
     */
    public final TelemetryInternal make(Activity activity, Identification identification, NetworkingInternal networkingInternal, TelemetryOptions telemetryOptions) {
        // The Activity itself, not its application context, goes into the dependencies, which are
        // built once and shared by both branches.
        PlatformTelemetryDependencies dependencies = new PlatformTelemetryDependencies(new PlatformTelemetryConfig(identification), activity, networkingInternal);
        if (telemetryOptions == null) {
            // A fresh TelemetryOptions is created for each call, so builds never share a default
            // options object.
            return new TelemetryImpl(dependencies, new TelemetryOptions());
        }
        return new TelemetryImpl(dependencies, telemetryOptions);
    }
}

/*
 * Wires NetworkingImpl from the caller's settings plus fixed internals: a SystemNetworkingClock
 * and a new ExecutorNetworkingScheduler are always created here and cannot be supplied by the
 * caller.
 */
package com.beltatia.platform.services.platform.builder.composers;

import com.beltatia.platform.api.networking.NetworkingRequestOptions;
import com.beltatia.platform.services.networking.ExecutorNetworkingScheduler;
import com.beltatia.platform.services.networking.NetworkingConfig;
import com.beltatia.platform.services.networking.NetworkingImpl;
import com.beltatia.platform.services.networking.NetworkingInternal;
import com.beltatia.platform.services.networking.NetworkingTransport;
import com.beltatia.platform.services.networking.OkHttpNetworkingTransport;
import com.beltatia.platform.services.networking.PlatformTelemetryNetworkingMetrics;
import com.beltatia.platform.services.networking.SystemNetworkingClock;

/**
 * Composes the internal networking service from public options.
 *
 * <p>[make] cannot fail: every option that is not given gets a default, and it returns
 * [NetworkingInternal] directly.
 */
public final class NetworkingComposer {
    public static final NetworkingComposer INSTANCE = new NetworkingComposer();

    private NetworkingComposer() {
    }

    public final NetworkingInternal make(NetworkingConfig networkingConfig, NetworkingTransport networkingTransport, NetworkingRequestOptions networkingRequestOptions, PlatformTelemetryNetworkingMetrics platformTelemetryNetworkingMetrics) {
        // A null config becomes new NetworkingConfig(), a null transport becomes
        // OkHttpNetworkingTransport, and null request options become new
        // NetworkingRequestOptions(). The metrics argument is passed on unchanged with no default,
        // and each call creates its own clock and scheduler.
        return new NetworkingImpl(networkingConfig == null ? new NetworkingConfig() : networkingConfig, networkingTransport == null ? new OkHttpNetworkingTransport() : networkingTransport, new SystemNetworkingClock(), new ExecutorNetworkingScheduler(null, 1, null), platformTelemetryNetworkingMetrics, networkingRequestOptions == null ? new NetworkingRequestOptions() : networkingRequestOptions);
    }
}

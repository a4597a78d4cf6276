/*
 * Bundles the settings for networking: request options fixed at construction, plus a config and a
 * transport that can be set later and start as null.
 */
package com.beltatia.platform.api.networking;

import com.beltatia.platform.api.PlatformBindingApi;
import com.beltatia.platform.services.networking.NetworkingConfig;
import com.beltatia.platform.services.networking.NetworkingTransport;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NetworkingOptions {

    private final NetworkingRequestOptions requestOptions;
    /**
     * Stays null until setConfig$platform_release is called; callers must allow for that.
     */
    private NetworkingConfig config;
    private NetworkingTransport transport;

    public final NetworkingRequestOptions getRequestOptions() {
        return this.requestOptions;
    }

    public final NetworkingConfig getConfig$platform_release() {
        return this.config;
    }

    public final void setConfig$platform_release(NetworkingConfig networkingConfig) {
        this.config = networkingConfig;
    }

    @PlatformBindingApi
    public static void getTransport$annotations() {}

    public final NetworkingTransport getTransport() {
        return this.transport;
    }

    public final void setTransport(NetworkingTransport networkingTransport) {
        this.transport = networkingTransport;
    }

    public NetworkingOptions(NetworkingRequestOptions networkRequestOptions) {
        super();
        this.requestOptions = networkRequestOptions;
    }

    public NetworkingOptions() {
        // Passing mask 1 takes the no-options path, so requestOptions ends up null.
        this(null, 1, null);
    }

    // Uses no request options when bit 1 of the mask is set.
    public NetworkingOptions(NetworkingRequestOptions requestOptions, int mask, DefaultConstructorMarker marker) {
        // With mask 1 the passed request options are dropped in favour of null; with mask 0 they
        // are kept as given.
        this((mask & 1) != 0 ? null : requestOptions);
    }
}

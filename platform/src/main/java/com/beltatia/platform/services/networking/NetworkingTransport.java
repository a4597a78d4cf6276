package com.beltatia.platform.services.networking;

import com.beltatia.platform.api.PlatformBindingApi;

import dorsavan.ads.ResultCallback;

@PlatformBindingApi
public interface NetworkingTransport {
    /**
     * The result arrives through completion, not as a return value.
     */
    void send(NetworkingTransportRequest request, ResultCallback completion);
}

/*
 * Sends a transport request, delivering the response through a completion callback instead of
 * returning it.
 */
package com.beltatia.platform.services.networking;

import com.beltatia.platform.api.PlatformBindingApi;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@PlatformBindingApi
public interface NetworkingTransport {
    void send(NetworkingTransportRequest request, Function1<? super NetworkingTransportResponse, Unit> completion);
}

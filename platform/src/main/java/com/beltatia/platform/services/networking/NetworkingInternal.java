/*
 * Extends the public networking API with disposal and its check, identity binding, a telemetry
 * switch and platform headers, which are set as plain headers and read back as stored ones. It
 * also adds a send that reports the attempt number, each finished attempt and the final response.
 */
package com.beltatia.platform.services.networking;

import com.beltatia.platform.api.identification.Identification;
import com.beltatia.platform.api.networking.Networking;
import com.beltatia.platform.api.networking.NetworkingHeader;
import com.beltatia.platform.api.networking.NetworkingRequest;
import com.beltatia.platform.api.networking.NetworkingResponse;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface NetworkingInternal extends Networking {
    void bindIdentity(Identification identification);

    void dispose();

    void enableTelemetry();

    boolean isDisposed();

    List<NetworkingStoredHeader> platformHeaders();

    void send(NetworkingRequest request, Function1<? super Integer, Unit> willSend, Function1<? super NetworkingAttempt, Unit> didFinish, Function1<? super NetworkingResponse, Unit> completion);

    void setPlatformHeaders(List<NetworkingHeader> headers);
}

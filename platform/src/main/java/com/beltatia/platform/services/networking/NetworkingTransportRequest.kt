/*
 * Describes one outgoing request for the transport, with an optional body and a timeout in
 * milliseconds.
 */
package com.beltatia.platform.services.networking

import com.beltatia.platform.api.PlatformBindingApi
import com.beltatia.platform.api.networking.NetworkingHeader

@PlatformBindingApi
data class NetworkingTransportRequest(
    val method: String,
    val url: String,
    val headers: List<NetworkingHeader>,
    val body: ByteArray?,
    val timeoutMillis: Long,
)

/*
 * Carries the transport's reply: optional body bytes, a status code, and error and timeout flags,
 * with headers left null when omitted.
 */
package com.beltatia.platform.services.networking

import com.beltatia.platform.api.PlatformBindingApi
import com.beltatia.platform.api.networking.NetworkingHeader

/**
 * The generated equals compares data by array reference, not by content, so two replies with equal
 * bytes can still differ.
 */
@PlatformBindingApi
data class NetworkingTransportResponse(
    val data: ByteArray?,
    val statusCode: Int,
    val errorMessage: String?,
    val isError: Boolean,
    val isTimeout: Boolean,
    val headers: List<NetworkingHeader>? = null,
)

package com.beltatia.platform.api.networking

/**
 * Description of an HTTP request to issue.
 */
data class NetworkingRequest @JvmOverloads constructor(
    val method: HttpMethod,
    val url: String,
    val queryParameters: List<NetworkingQueryParameter> = emptyList(),
    val headers: List<NetworkingRequestHeader> = emptyList(),
    val body: ByteArray? = null,
    val options: NetworkingRequestOptions? = null
)

package com.beltatia.platform_unity.services.networking

import com.beltatia.platform.api.networking.HttpMethod
import com.beltatia.platform.api.networking.NetworkingRequest

// Describes a request to dispatch; query parameters and headers are carried as separate lists
// and converted when the request is built.
data class NetworkingRequestWire(
    val method: String = "",
    val url: String = "",
    val queryParameters: List<NetworkingNamedValuesWire> = emptyList(),
    val headers: List<NetworkingNamedValuesWire> = emptyList(),
    val options: NetworkingOptionsWire = NetworkingOptionsWire(),
) {
    /**
     * The body is supplied by the caller rather than held here; query parameters and headers keep
     * their list order, and empty lists stay empty.
     */
    fun toRequest(body: ByteArray?) =
        NetworkingRequest(
            httpMethodOf(method),
            url,
            queryParameters.map { it.toQueryParameter() },
            headers.map { it.toRequestHeader() },
            body,
            options.toOptions(),
        )

    // Unknown verbs collapse to UNKNOWN instead of throwing.
    companion object {
        // Matching is exact and case-sensitive, so "get", the default empty method, or verbs like
        // HEAD all map to UNKNOWN.
        fun httpMethodOf(method: String): HttpMethod = when (method) {
            "GET" -> HttpMethod.GET
            "POST" -> HttpMethod.POST
            "PUT" -> HttpMethod.PUT
            "PATCH" -> HttpMethod.PATCH
            "DELETE" -> HttpMethod.DELETE
            else -> HttpMethod.UNKNOWN
        }
    }
}

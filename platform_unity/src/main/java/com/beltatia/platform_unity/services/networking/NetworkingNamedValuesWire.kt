package com.beltatia.platform_unity.services.networking

import com.beltatia.platform.api.networking.NetworkingQueryParameter
import com.beltatia.platform.api.networking.NetworkingRequestHeader

/**
 * Wire representation shared by request query parameters ([NetworkingQueryParameter])
 * and request headers ([NetworkingRequestHeader]): a [name] with its [values].
 */
data class NetworkingNamedValuesWire(
    val name: String = "",
    val values: List<String> = emptyList()
) {
    /**
     * Both conversions pass name and values unchanged. A missing field yields an empty name or an
     * empty list, never null.
     */
    fun toQueryParameter(): NetworkingQueryParameter = NetworkingQueryParameter(name, values)

    fun toRequestHeader(): NetworkingRequestHeader = NetworkingRequestHeader(name, values)
}

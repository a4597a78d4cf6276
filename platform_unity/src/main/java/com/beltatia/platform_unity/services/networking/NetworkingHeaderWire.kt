/*
 * Converts one header name/value pair between the core header type and a wire form; both
 * directions copy the two strings unchanged, and missing wire fields default to empty.
 */
package com.beltatia.platform_unity.services.networking

import com.beltatia.platform.api.networking.NetworkingHeader

/**
 * Wire representation of a single header name/value pair.
 */
data class NetworkingHeaderWire(
    val name: String = "",
    val value: String = ""
) {
    fun toHeader(): NetworkingHeader = NetworkingHeader(name, value)

    companion object {
        fun from(header: NetworkingHeader): NetworkingHeaderWire =
            NetworkingHeaderWire(name = header.name, value = header.value)
    }
}

/*
 * Immutable stub response record; all fields default to zero, false or empty values.
 */
package com.beltatia.platform_unity.services.networking

data class NetworkingStubResponseWire(
    val statusCode: Int = 0,
    val errorMessage: String = "",
    val isTimeout: Boolean = false,
    val failedAttempts: Int = 0,
    val headers: List<NetworkingHeaderWire> = emptyList(),
)

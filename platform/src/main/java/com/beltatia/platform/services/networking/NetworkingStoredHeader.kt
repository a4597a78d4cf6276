/*
 * Holds one header's name and value plus a separate key.
 */
package com.beltatia.platform.services.networking

data class NetworkingStoredHeader(
    val key: String,
    val name: String,
    val value: String,
)

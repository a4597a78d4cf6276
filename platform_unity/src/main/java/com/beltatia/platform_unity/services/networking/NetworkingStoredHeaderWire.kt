/*
 * Immutable record pairing a header name and value with a key.
 */
package com.beltatia.platform_unity.services.networking

data class NetworkingStoredHeaderWire(val key: String, val name: String, val value: String)

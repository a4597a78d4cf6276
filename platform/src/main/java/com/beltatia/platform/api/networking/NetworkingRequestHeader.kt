package com.beltatia.platform.api.networking

/**
 * Header for the [NetworkingRequest].
 *
 * @param name Name of the header.
 * @param values All values for the same key.
 * */
data class NetworkingRequestHeader(val name: String, val values: List<String>)

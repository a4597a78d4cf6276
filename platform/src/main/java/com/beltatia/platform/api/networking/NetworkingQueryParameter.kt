package com.beltatia.platform.api.networking

/**
 * Query parameters for a [NetworkingRequest].
 *
 * @property name Name of the parameter.
 * @property values List of the values for the same key.
 * */
data class NetworkingQueryParameter(val name: String, val values: List<String>)

package com.beltatia.platform.api.networking

/**
 * Header set through [Networking.setPlatformHeader].
 *
 * @param name Name of the header.
 * @param value Value of the header.
 * */
data class NetworkingHeader(val name: String, val value: String)

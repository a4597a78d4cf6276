package com.beltatia.platform.services.networking

/** The transport that sends requests over the network, for a caller outside the platform's composers. */
fun createProductionNetworkingTransport(): NetworkingTransport = OkHttpNetworkingTransport()

/*
 * Carries an HTTP status, raw body bytes, error text and optional headers, and decodes the body as
 * UTF-8 JSON through one shared Gson instance. decode reports problems as an Outcome instead of
 * throwing: Success(null) when decodeBody is off, and Failure when the body is null or parsing
 * throws.
 */
package com.beltatia.platform.api.networking

import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.PlatformBindingApi
import com.beltatia.platform.services.networking.NetworkingImpl
import java.nio.charset.StandardCharsets
import com.google.gson.Gson

/**
 * Response from a Networking request.
 */
data class NetworkingResponse @JvmOverloads constructor(
    val statusCode: Int,
    val body: ByteArray?,
    val errorMessage: String?,
    val headers: List<NetworkingHeader>? = null
) {
    companion object {
        private val GSON = Gson()

        @PlatformBindingApi
        fun preTransportFailure(): NetworkingResponse = NetworkingImpl.preTransportFailureResponse()

    }

    @PlatformBindingApi
    var decodeBody: Boolean = true
        /**
         * Only code in the same module can turn decoding off.
         */
        internal set

    /**
     * Decodes the body as JSON into an instance of [clazz]; decoding errors are returned as a failure.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> decode(clazz: Class<T>): Outcome<T?, Exception> {
        if (!decodeBody) return Outcome.Success(null)

        // A null body is a failure, unlike disabled decoding, which succeeds with null.
        val body = body ?: run {
            val e = IllegalStateException("The response carries no body to decode.")
            return Outcome.Failure(e)
        }

        return try {
            val json = String(body, StandardCharsets.UTF_8)
            Outcome.Success(GSON.fromJson(json, clazz) as T?)
        } catch (e: Exception) {
            Outcome.Failure(e)
        }
    }
}

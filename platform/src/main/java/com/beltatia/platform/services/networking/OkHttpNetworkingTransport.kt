package com.beltatia.platform.services.networking

import com.facebook.c0
import com.beltatia.platform.api.networking.NetworkingHeader
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import dorsavan.ads.an
import dorsavan.ads.gn
import dorsavan.ads.go1
import dorsavan.ads.hd1
import dorsavan.ads.id1
import dorsavan.ads.jm1
import dorsavan.ads.jp1
import dorsavan.ads.ko1
import dorsavan.ads.lo1
import dorsavan.ads.ud2
import dorsavan.ads.un0
import dorsavan.ads.wn0

/**
 * Every early exit in send reports a failure through onResult instead of throwing. Only building
 * the call is guarded, so exceptions from elsewhere still reach the caller.
 */
internal class OkHttpNetworkingTransport(
    private val client: id1 = createDefaultClient(),
) : NetworkingTransport {
    /**
     * Holds one derived client per distinct timeout value, created on first use. Entries are never
     * removed, so each new timeout value adds one for the transport's lifetime.
     */
    private val clientsByTimeout = ConcurrentHashMap<Long, id1>()

    override fun send(
        request: NetworkingTransportRequest,
        onResult: (NetworkingTransportResponse) -> Unit,
    ) {
        // An empty method is rejected before any call is built and is reported as a transport
        // failure with no description.
        if (request.method.isEmpty()) {
            NetworkingLog.w("Cannot send a request with an empty HTTP method; failing the attempt.")
            onResult(transportFailure(null))
            return
        }

        // Only argument and state errors raised while building are turned into failures. Any other
        // exception propagates out of send.
        val call = try {
            buildCall(request)
        } catch (throwable: IllegalArgumentException) {
            NetworkingLog.w("Could not build the request; failing the attempt.", throwable)
            onResult(transportFailure(null))
            return
        } catch (throwable: IllegalStateException) {
            NetworkingLog.w("Could not build the request; failing the attempt.", throwable)
            onResult(transportFailure(null))
            return
        }

        call.a(
            object : gn {
                override fun onResponse(call: an, response: jp1) {
                    onResult(mapResponse(response))
                }

                override fun onFailure(call: an, error: IOException) {
                    onResult(mapFailure(error))
                }
            },
        )
    }

    private fun buildCall(request: NetworkingTransportRequest): an {
        val requestBuilder = go1()
        requestBuilder.e(request.url)
        if (request.headers.isNotEmpty()) {
            requestBuilder.c = buildHeaders(request.headers)!!.f()
        }
        requestBuilder.c(request.method, buildBody(request))

        return jm1(clientFor(request.timeoutMillis), requestBuilder.a())
    }

    private fun buildHeaders(headers: List<NetworkingHeader>): wn0? {
        val builder = un0()
        for (header in headers) {
            builder.f(header.name)
            val name = header.name
            val value = header.value
            if (name.isNotEmpty()) {
                // Header names may only hold printable ASCII characters other than space.
                for (i in name.indices) {
                    val c = name[i]
                    // Control characters, space, DEL and anything above ASCII all fail. For
                    // example, "X Token" stops at index 1, and the whole header set is rejected.
                    if (c <= '\u0020' || c >= '\u007f') {
                        c0.i(ud2.g("Unexpected char %#04x at %d in header name: %s", c.code, i, name))
                        return null
                    }
                }
                builder.c(name, value)
            } else {
                c0.j("name is empty")
                return null
            }
        }
        return builder.d()
    }

    private fun buildBody(request: NetworkingTransportRequest): lo1? {
        val body = request.body
        return when {
            // A body goes out only when it is non-empty and the method allows one. Methods that
            // require a body get an empty one instead. For example, POST with a null body sends
            // zero bytes, GET with a body sends nothing, and DELETE with an empty body sends no
            // body.
            body != null && body.isNotEmpty() && request.method.permitsBody() -> ko1.d(lo1.Companion, body, null, 0, 7)
            request.method.requiresBody() -> ko1.d(lo1.Companion, EMPTY_BODY, null, 0, 7)
            else -> null
        }
    }

    /**
     * Under contention, getOrPut may build a client more than once. Only one is stored and
     * returned for a given timeout.
     */
    private fun clientFor(timeoutMillis: Long): id1 = clientsByTimeout.getOrPut(timeoutMillis) {
        // Each per-timeout client derives from the base client, and only the timeout is overridden
        // here.
        val builder = client.b()
        builder.w = ud2.b(timeoutMillis, TimeUnit.MILLISECONDS)
        id1(builder)
    }

    private fun mapResponse(response: jp1): NetworkingTransportResponse {
        return try {
            // use closes the response on every path, including when reading the body throws.
            response.use {
                val body = response.g?.bytes()
                val statusCode = response.d
                // Statuses of 400 and above are failures that carry their status line. For
                // example, 404 is a failure and 302 is not.
                val isFailure = statusCode >= HTTP_ERROR_STATUS_FLOOR
                NetworkingTransportResponse(
                    body = body,
                    statusCode = statusCode,
                    failureDescription = if (isFailure) HttpStatusLine.of(statusCode) else null,
                    isHttpStatusFailure = isFailure,
                    isTimeout = false,
                    headers = response.f.joinedHeaders(),
                )
            }
        } catch (error: IOException) {
            NetworkingLog.w("Could not read the response body; failing the attempt.", error)
            // A failed body read is mapped like a failed call, so an interrupted read is reported
            // as a timeout.
            mapFailure(error)
        }
    }

    /**
     * Repeated names merge into one header, with values comma-joined in arrival order. For
     * example, "A: 1" and "A: 2" become "A: 1, 2".
     */
    private fun wn0.joinedHeaders(): List<NetworkingHeader> =
        groupBy({ it.first }, { it.second }).map { (name, values) ->
            NetworkingHeader(name, values.joinToString(", "))
        }

    /**
     * Any InterruptedIOException counts as a timeout with no status code. Other I/O errors carry
     * their message as the description.
     */
    private fun mapFailure(error: IOException): NetworkingTransportResponse = if (error is InterruptedIOException) {
        NetworkingTransportResponse(
            body = null,
            statusCode = NO_STATUS_CODE,
            isHttpStatusFailure = true,
            failureDescription = "Request timeout",
            isTimeout = true,
        )
    } else {
        NetworkingLog.w("The request failed before an HTTP response arrived.", error)
        transportFailure(error.message)
    }

    private companion object {
        /** HTTP status codes at or above this value are reported as request failures. */
        const val HTTP_ERROR_STATUS_FLOOR = 400

        /** [NetworkingTransportResponse.statusCode] for attempts that carry no HTTP status. */
        const val NO_STATUS_CODE = 0

        /** HTTP methods that carry a request body. */
        val BODY_REQUIRED_METHODS = setOf("POST", "PUT", "PATCH", "PROPPATCH", "REPORT")

        /** HTTP methods that never carry a request body. */
        val BODY_FORBIDDEN_METHODS = setOf("GET", "HEAD")

        val EMPTY_BODY = ByteArray(0)

        /** Builds the default base client that the per-timeout clients derive from. */
        fun createDefaultClient(): id1 {
            val builder = hd1()
            builder.f = false
            return id1(builder)
        }

        /** A transport-level failure, optionally carrying the underlying [failureDescription]. */
        fun transportFailure(failureDescription: String?): NetworkingTransportResponse = NetworkingTransportResponse(
            body = null,
            statusCode = NO_STATUS_CODE,
            isHttpStatusFailure = true,
            failureDescription = failureDescription,
            isTimeout = false,
        )

        /** Whether this method may carry a request body. */
        fun String.permitsBody(): Boolean = this !in BODY_FORBIDDEN_METHODS

        /** Whether this method must be sent with a body, even an empty one. */
        fun String.requiresBody(): Boolean = this in BODY_REQUIRED_METHODS
    }
}

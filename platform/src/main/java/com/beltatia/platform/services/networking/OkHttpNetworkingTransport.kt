/*
 * Sends requests through OkHttp asynchronously and reports each outcome to a callback as a
 * NetworkingTransportResponse. send rejects an empty method, buildCall turns the request's URL,
 * headers, method and body into an OkHttp call on a client chosen by timeout, and the call is
 * enqueued. A reply goes through mapResponse and an I/O error through mapFailure. Errors while
 * building the call are reported synchronously as failures with no message. Clients are cached per
 * timeout, each derived from one base client.
 */
package com.beltatia.platform.services.networking

import com.beltatia.platform.api.networking.NetworkingHeader
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.RequestBody
import okhttp3.Headers

/**
 * When no client is passed, the base client comes from createDefaultClient, so connection failures
 * are not retried.
 */
internal class OkHttpNetworkingTransport(
    private val client: OkHttpClient = createDefaultClient(),
) : NetworkingTransport {
    /**
     * Holds one derived client per distinct timeout value; the map grows with each new value and
     * is never cleared.
     */
    private val clientsByTimeout = ConcurrentHashMap<Long, OkHttpClient>()

    override fun send(
        request: NetworkingTransportRequest,
        onResult: (NetworkingTransportResponse) -> Unit,
    ) {
        // The callback runs synchronously on the caller's thread here, and no call is created.
        if (request.method.isEmpty()) {
            NetworkingLog.w("Cannot send a request with Call empty HTTP method; failing the attempt.")
            onResult(transportFailure(null))
            return
        }

        // Request.Builder and buildHeaders signal bad input with these two exception types; both
        // become a transport failure with a null message.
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

        // OkHttp invokes exactly one of these methods per call on its dispatcher threads, so
        // onResult runs off the caller's thread.
        call.enqueue(
            object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    onResult(mapResponse(response))
                }

                override fun onFailure(call: Call, error: IOException) {
                    onResult(mapFailure(error))
                }
            },
        )
    }

    private fun buildCall(request: NetworkingTransportRequest): Call {
        val requestBuilder = Request.Builder()
        requestBuilder.url(request.url)
        if (request.headers.isNotEmpty()) {
            requestBuilder.headers(buildHeaders(request.headers)!!)
        }
        // OkHttp rejects a body on GET or HEAD and requires one for methods such as POST, so
        // buildBody picks a body to match.
        requestBuilder.method(request.method, buildBody(request))

        // For example, timeoutMillis 5000 selects a client whose call timeout bounds the whole
        // call at 5 seconds.
        return clientFor(request.timeoutMillis).newCall(requestBuilder.build())
    }

    private fun buildHeaders(headers: List<NetworkingHeader>): Headers? {
        val builder = Headers.Builder()
        for (header in headers) {
            // Removing earlier values first means the last header of a repeated name wins:
            // ("A","1") then ("A","2") sends only A: 2.
            builder.removeAll(header.name)
            val name = header.name
            val value = header.value
            if (name.isNotEmpty()) {
                // Header names may only hold printable ASCII characters other than space.
                for (i in name.indices) {
                    val c = name[i]
                    // Rejects control characters, space and anything at or above DEL; for example,
                    // "X Id" fails at index 1.
                    if (c <= '\u0020' || c >= '\u007f') {
                        throw IllegalArgumentException(String.format("Unexpected char %#04x at %d in header name: %s", c.code, i, name))
                        return null
                    }
                }
                builder.add(name, value)
            } else {
                throw IllegalArgumentException("name is empty")
                return null
            }
        }
        return builder.build()
    }

    private fun buildBody(request: NetworkingTransportRequest): RequestBody? {
        val body = request.body
        return when {
            // GET with a body sends none, POST with a null or empty body sends a zero-length body,
            // and DELETE with an empty body sends none.
            body != null && body.isNotEmpty() && request.method.permitsBody() -> body.toRequestBody()
            request.method.requiresBody() -> EMPTY_BODY.toRequestBody()
            else -> null
        }
    }

    /**
     * Kotlin's getOrPut on a ConcurrentMap may run this block more than once under contention, but
     * only one client is stored. newBuilder shares the base client's connection pool and
     * dispatcher.
     */
    private fun clientFor(timeoutMillis: Long): OkHttpClient = clientsByTimeout.getOrPut(timeoutMillis) {
        val builder = client.newBuilder()
        builder.callTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
        builder.build()
    }

    private fun mapResponse(response: Response): NetworkingTransportResponse {
        return try {
            // use closes the response after the whole body is read into memory. A read error falls
            // into the catch below and is mapped like a call failure.
            response.use {
                val body = response.body?.bytes()
                val statusCode = response.code
                // For example, 404 is an error with a status-line message, while 302 is not an
                // error.
                val isFailure = statusCode >= HTTP_ERROR_STATUS_FLOOR
                NetworkingTransportResponse(
                    data = body,
                    statusCode = statusCode,
                    errorMessage = if (isFailure) HttpStatusLine.INSTANCE.of(statusCode) else null,
                    isError = isFailure,
                    isTimeout = false,
                    headers = response.headers.joinedHeaders(),
                )
            }
        } catch (error: IOException) {
            NetworkingLog.w("Could not read the response body; failing the attempt.", error)
            mapFailure(error)
        }
    }

    /**
     * Groups repeated names case-sensitively in first-seen order and joins their values with ", ".
     * For example, two Set-Cookie headers "a" and "b" become "a, b".
     */
    private fun Headers.joinedHeaders(): List<NetworkingHeader> =
        groupBy({ it.first }, { it.second }).map { (name, values) ->
            NetworkingHeader(name, values.joinToString(", "))
        }

    /**
     * SocketTimeoutException and OkHttp's call-timeout error are both InterruptedIOException, so
     * they report a timeout with status 0. Other errors are logged and carry their message.
     */
    private fun mapFailure(error: IOException): NetworkingTransportResponse = if (error is InterruptedIOException) {
        NetworkingTransportResponse(
            data = null,
            statusCode = NO_STATUS_CODE,
            isError = true,
            errorMessage = "Request timeout",
            isTimeout = true,
        )
    } else {
        NetworkingLog.w("The request failed before Call HTTP response arrived.", error)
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

        /**
         * One shared zero-length array turned into an empty body for methods that require one.
         */
        val EMPTY_BODY = ByteArray(0)

        /** Builds the default base client that the per-timeout clients derive from. */
        fun createDefaultClient(): OkHttpClient {
            val builder = OkHttpClient.Builder()
            builder.retryOnConnectionFailure(false)
            return builder.build()
        }

        /** A transport-level failure, optionally carrying the underlying [failureDescription]. */
        fun transportFailure(failureDescription: String?): NetworkingTransportResponse = NetworkingTransportResponse(
            data = null,
            statusCode = NO_STATUS_CODE,
            isError = true,
            errorMessage = failureDescription,
            isTimeout = false,
        )

        /** Whether this method may carry a request body. */
        fun String.permitsBody(): Boolean = this !in BODY_FORBIDDEN_METHODS

        /** Whether this method must be sent with a body, even an empty one. */
        fun String.requiresBody(): Boolean = this in BODY_REQUIRED_METHODS
    }
}

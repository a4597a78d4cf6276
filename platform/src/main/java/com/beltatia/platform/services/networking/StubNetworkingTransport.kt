package com.beltatia.platform.services.networking

import com.beltatia.platform.api.PlatformBindingApi
import com.beltatia.platform.api.networking.NetworkingHeader

/**
 * A [NetworkingTransport] that performs no network I/O.
 *
 * The transport records every attempt it receives and responds with whatever is declared through
 * [enqueue], [declareResponse] or [respondWith]; until then, every attempt is answered with a
 * default success.
 */
@PlatformBindingApi
public class StubNetworkingTransport : NetworkingTransport {
    /** One network attempt as the transport received it. */
    public class RecordedAttempt(
        public val method: String,
        public val url: String,
        public val headers: List<NetworkingHeader>,
        public val body: ByteArray?,
        public val timeoutMillis: Long,
    )

    private val lock = Any()
    private val recorded = ArrayList<RecordedAttempt>()

    /**
     * Called with the 1-based number of the attempt being answered.
     */
    private var responder: (Int) -> NetworkingTransportResponse = { success() }

    /** The attempts received, in order. */
    public val attempts: List<RecordedAttempt>
        get() = synchronized(lock) { recorded.toList() }

    /** The number of attempts received. */
    public val attemptCount: Int
        get() = synchronized(lock) { recorded.size }

    /**
     * Returns the attempt recorded at [index] (1-based, counting every attempt including
     * retries).
     */
    public fun attempt(index: Int): RecordedAttempt =
        synchronized(lock) { recorded[index - 1] }

    /** Answers successive attempts in order; the last response repeats once the sequence runs out. */
    public fun enqueue(vararg responses: NetworkingTransportResponse) {
        // With no responses, the call is refused and the previous responder stays in place.
        if (responses.isEmpty()) {
            throw IllegalArgumentException("A stub transport needs at least one declared response.")
        }
        val sequence = responses.toList()
        // With three responses, attempt 1 gets the first and attempts 3, 4, 5 and beyond all get
        // the third.
        respondWith { attempt -> sequence[attempt.coerceAtMost(sequence.size) - 1] }
    }

    /**
     * Answers the first [failedAttempts] attempts with a failed response, then a [success] carrying
     * the same [body] and [headers].
     */
    public fun declareResponse(
        statusCode: Int,
        body: ByteArray?,
        failureDescription: String?,
        isTimeout: Boolean,
        failedAttempts: Int,
        headers: List<NetworkingHeader> = emptyList(),
    ) {
        // Timeouts and failures without a status code carry null headers rather than the given
        // list.
        val failure = NetworkingTransportResponse(
            data = body,
            statusCode = statusCode,
            isError = true,
            errorMessage = failureDescription,
            isTimeout = isTimeout,
            headers = if (isTimeout || statusCode == NO_STATUS_CODE) null else headers,
        )
        val success = success(body = body, headers = headers)
        // With failedAttempts = 2, attempts 1 and 2 fail and attempt 3 onward succeeds. Zero or a
        // negative count means every attempt succeeds.
        respondWith { attempt -> if (attempt <= failedAttempts) failure else success }
    }

    /** Answers every attempt through [responder], called with the 1-based attempt number. */
    public fun respondWith(responder: (Int) -> NetworkingTransportResponse) {
        synchronized(lock) { this.responder = responder }
    }

    /** Forgets every recording and response declaration. */
    public fun reset() {
        synchronized(lock) {
            recorded.clear()
            responder = { success() }
        }
    }

    override fun send(
        request: NetworkingTransportRequest,
        onResult: (NetworkingTransportResponse) -> Unit,
    ) {
        onResult(
            synchronized(lock) {
                recorded.add(
                    RecordedAttempt(
                        method = request.method,
                        url = request.url,
                        headers = request.headers.toList(),
                        body = request.body?.copyOf(),
                        timeoutMillis = request.timeoutMillis,
                    ),
                )
                // The count already includes this attempt, so the first send passes 1.
                responder(recorded.size)
            },
        )
    }

    /** Helpers for declaring transport responses in response declarations. */
    public companion object {
        /** HTTP status code reported on a successful response. */
        public const val SUCCESS_STATUS_CODE: Int = 200

        /** HTTP status code reported when an attempt carries no HTTP status. */
        public const val NO_STATUS_CODE: Int = 0

        /** A successful transport response. */
        public fun success(
            statusCode: Int = SUCCESS_STATUS_CODE,
            body: ByteArray? = null,
            headers: List<NetworkingHeader> = emptyList(),
        ): NetworkingTransportResponse = NetworkingTransportResponse(
            data = body,
            statusCode = statusCode,
            errorMessage = null,
            isError = false,
            isTimeout = false,
            headers = headers,
        )

        /** A failed transport response. */
        public fun failure(
            statusCode: Int,
            failureDescription: String?,
            body: ByteArray? = null,
            headers: List<NetworkingHeader> = emptyList(),
        ): NetworkingTransportResponse = NetworkingTransportResponse(
            data = body,
            statusCode = statusCode,
            isError = true,
            isTimeout = false,
            errorMessage = failureDescription,
            headers = if (statusCode == NO_STATUS_CODE) null else headers,
        )

        /** A transport timeout. */
        public fun timeout(): NetworkingTransportResponse = NetworkingTransportResponse(
            data = null,
            statusCode = NO_STATUS_CODE,
            isError = true,
            isTimeout = true,
            errorMessage = "Request timeout",
        )
    }
}

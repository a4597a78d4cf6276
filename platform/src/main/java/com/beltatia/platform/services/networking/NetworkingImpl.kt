package com.beltatia.platform.services.networking

import com.beltatia.platform.api.identification.Identification
import com.beltatia.platform.api.identification.Player
import com.beltatia.platform.api.networking.HttpMethod
import com.beltatia.platform.api.networking.NetworkingError
import com.beltatia.platform.api.networking.NetworkingCallback
import com.beltatia.platform.api.networking.NetworkingHeader
import com.beltatia.platform.api.networking.NetworkingRequest
import com.beltatia.platform.api.networking.NetworkingRequestHeader
import com.beltatia.platform.api.networking.NetworkingRequestOptions
import com.beltatia.platform.api.networking.NetworkingResponse
import java.nio.charset.StandardCharsets
import java.util.Locale

/**
 * Reference [NetworkingInternal]. It owns the platform-header store and the send pipeline: each
 * request is sent through the [transport], failed attempts are retried with exponential backoff
 * through the [scheduler], and request durations are measured with the [clock] and reported to the
 * optional [metrics] seam once telemetry is enabled.
 */
class NetworkingImpl(
    /** Immutable client inputs; see [NetworkingConfig]. */
    private val config: NetworkingConfig = NetworkingConfig(),
    /** The transport that carries each transport-request. */
    private val transport: NetworkingTransport,
    /** The clock that measures request durations. */
    private val clock: NetworkingClock,
    /** The scheduler that defers retry attempts. */
    private val scheduler: NetworkingScheduler,
    /**
     * The telemetry seam, or null when telemetry is not composed. With no emitter the
     * request-duration metric is skipped (a warning is logged when telemetry is enabled).
     */
    private val metrics: NetworkingMetrics? = null,
    /** Caller-facing defaults applied when a [NetworkingRequest] carries no per-request options. */
    private val defaultOptions: NetworkingRequestOptions = NetworkingRequestOptions(),
) : NetworkingInternal {

    /** The lifecycle flag; set by [dispose]. */
    @Volatile
    private var disposed: Boolean = false
        /**
         * Only dispose changes it, and nothing here resets it to false.
         */
        private set

    override fun isDisposed(): Boolean = disposed

    /**
     * The handler gets the instance as its first argument and does not capture this.
     */
    override fun bindIdentity(identification: Identification) {
        // The identity headers every platform request carries, captured once at the bind.
        setPlatformHeaders(
            listOf(
                NetworkingHeader("Wildlife-Platform-SDK-Version", identification.platformVersion),
                NetworkingHeader("Wildlife-Platform-Bundle-Id", identification.bundleId),
                NetworkingHeader("Wildlife-Platform-Tenant-Id", identification.tenantId),
                NetworkingHeader("Wildlife-Platform-Player-Id", identification.player.accountId),
                NetworkingHeader("Wildlife-Platform-Runtime-Platform", RUNTIME_PLATFORM),
            ),
        )
        // The player can change later (identify / re-authenticate), so keep the store in step with
        // every player update.
        identification.playerUpdatedEvent.subscribe(this) { networking: NetworkingImpl, player: Player ->
            networking.applyPlayer(player)
        }
    }

    override fun enableTelemetry() {
        val emitter = metrics
        if (emitter == null) {
            NetworkingLog.w("No telemetry seam composed; the request-duration metric is not emitted.")
            return
        }
        // Repeated calls create the histogram once; after dispose clears the flag, a new enable
        // creates it again.
        if (isTelemetryEnabled) return
        isTelemetryEnabled = true
        emitter.createRequestDurationHistogram()
    }

    override fun dispose() {
        // Clearing the store means any attempt resolved after this carries no platform headers.
        synchronized(platformHeaderLock) { platformHeaderStore.clear() }
        isTelemetryEnabled = false
        disposed = true
    }

    // Stores the player's id and token headers.
    private fun applyPlayer(player: Player) {
        // The lowercased store key makes this replace the player id set at bind. The token header
        // is only added from here.
        setPlatformHeaders(
            listOf(
                NetworkingHeader("Wildlife-Platform-Player-Id", player.accountId),
                NetworkingHeader("Wildlife-Platform-Player-Token", player.authenticationToken),
            ),
        )
    }

    override fun send(request: NetworkingRequest, observer: NetworkingAttemptObserver, completion: (NetworkingCallback) -> Unit) {
        send(request, observer::willSend, observer::didFinish, outcomeOf(completion))
    }

    override fun send(request: NetworkingRequest, completion: (NetworkingCallback) -> Unit) {
        send(request, { _ -> }, { _ -> }, outcomeOf(completion))
    }

    override fun send(request: NetworkingRequest, willSend: (Int) -> Unit, didFinish: (NetworkingAttempt) -> Unit, completion: (NetworkingResponse) -> Unit) {
        // Per-request options replace the defaults as a whole; nothing is merged field by field.
        val options = request.options ?: defaultOptions

        val urlParts = NetworkingUrlBuilder.INSTANCE.build(request.url, request.queryParameters, options.normalizeDefaultPort)
        if (urlParts == null) {
            NetworkingLog.e(
                "Could not build a request URL from '" + request.url + "'. Failing it without sending it.",
            )
            // Fails the request at the completion seam without any send attempt.
            completion(preTransportFailureResponse())
            // willSend and didFinish are never called for this request, and completion runs on the
            // caller's thread before send returns.
            return
        }

        val verb = httpVerbOf(request.method)
        if (verb == null) {
            NetworkingLog.e(
                "Refusing to send a request with an unknown HTTP method to '" + urlParts.url + "'.",
            )
            completion(preTransportFailureResponse())
            return
        }

        // Opens the pipeline synchronously; it then drives itself through the scheduler until a
        // terminal outcome.
        performAttempt(
            PipelineContext(
                method = verb,
                url = urlParts.url,
                host = urlParts.host,
                body = request.body?.takeIf { it.isNotEmpty() },
                options = options,
                callerHeaders = request.headers,
                onAttemptWillSend = willSend,
                onAttemptDidFinish = didFinish,
                completion = completion,
            ),
            attempt = FIRST_ATTEMPT,
        )
    }

    /** Adapts an optional outcome callback to the pipeline's response completion. */
    private fun outcomeOf(completion: ((NetworkingCallback) -> Unit)?): (NetworkingResponse) -> Unit {
        // With no completion the outcome is discarded, but the request is still sent and retried.
        if (completion == null) {
            return { _ -> }
        }
        // Runs for every terminal response, success included.
        return { response -> completion(NetworkingError.Companion.INSTANCE.outcomeOf(response)) }
    }

    /**
     * The copy is taken under the lock, so callers iterate a snapshot. The key is the lowercased
     * store key, and the name keeps the stored spelling.
     */
    override fun platformHeaders(): List<NetworkingStoredHeader> = synchronized(platformHeaderLock) {
        platformHeaderStore.map { NetworkingStoredHeader(it.key, it.value.name, it.value.value) }
    }

    override val platformHeaders: Map<String, String>
        get() = platformHeaders().associate { it.name to it.value }

    override fun setPlatformHeaders(headers: List<NetworkingHeader>) {
        // A disposed instance keeps its cleared store, whether the player update comes from the
        // identification or from authentication.
        if (disposed) return
        synchronized(platformHeaderLock) {
            // Names that differ only in case share one entry. The later header replaces the value
            // and the name, while the entry keeps its first insertion position.
            for (header in headers) platformHeaderStore[storeKey(header.name)] = header
        }
    }

    /**
     * The immediate flag does not change anything here; this is the same as setPlatformHeaders.
     */
    override fun setPlatformHeader(headers: List<NetworkingHeader>, immediate: Boolean) = setPlatformHeaders(headers)

    override fun setPlatformHeader(key: String, value: String) = setPlatformHeaders(listOf(NetworkingHeader(key, value)))

    /**
     * The key is not lowercased here, so it has to be the store key. Removing
     * "Wildlife-Platform-Player-Id" leaves the entry stored under "wildlife-platform-player-id".
     */
    override fun removePlatformHeader(key: String) {
        synchronized(platformHeaderLock) { platformHeaderStore.remove(key) }
    }

    /** Set when [enableTelemetry] takes effect; cleared by [dispose]. */
    @Volatile
    private var isTelemetryEnabled = false

    /**
     * The platform-header store, keyed by the lowercased header name and kept in insertion order.
     * Every access is guarded by [platformHeaderLock].
     */
    private val platformHeaderStore = LinkedHashMap<String, NetworkingHeader>()
    private val platformHeaderLock = Any()

    // ----- Send pipeline -------------------------------------------------------------------------

    /**
     * One attempt, end to end; when it fails and a retry is due, it defers the next attempt through
     * the scheduler and ends. The terminal attempt reports and completes synchronously.
     */
    private fun performAttempt(context: PipelineContext, attempt: Int) {
        // The start is taken before header resolution and the willSend callback, so the measured
        // duration includes both.
        val startedAt = clock.nowMilliseconds()

        // Headers are resolved for every attempt, so a store change between attempts, such as a
        // new player token, reaches the retry.
        val resolved = resolveHeaders(context, attempt)
        val transportRequest = NetworkingTransportRequest(
            method = context.method,
            url = context.url,
            headers = resolved.headers,
            body = context.body,
            timeoutMillis = context.options.requestTimeoutMillis,
        )

        context.onAttemptWillSend(attempt)
        transport.send(transportRequest) { transportResponse ->
            val durationMilliseconds = clock.nowMilliseconds() - startedAt
            // The metric is recorded once per attempt, retries included.
            emitRequestDurationMetric(context, transportResponse, durationMilliseconds)

            // The decision is taken before didFinish so the attempt record can report willRetry
            // and the backoff.
            val decision = retryDecision(transportResponse, attempt, context.options)
            context.onAttemptDidFinish(
                NetworkingAttempt(
                    number = attempt,
                    url = context.url,
                    method = context.method,
                    statusCode = transportResponse.statusCode,
                    isTimeout = transportResponse.isTimeout,
                    durationMilliseconds = durationMilliseconds,
                    errorMessage = transportResponse.errorMessage,
                    isError = transportResponse.isError,
                    willRetry = decision.willRetry,
                    backoffSeconds = decision.backoffSeconds,
                    maxAttempts = context.options.exponentialBackoffMaxAttempts,
                    warnings = resolved.warnings,
                    logMessage = logMessage(transportResponse, decision, durationMilliseconds),
                ),
            )

            if (decision.willRetry) {
                // Clamp the backoff to the Int range the scheduler takes.
                val delayMilliseconds = if (decision.backoffMilliseconds > Int.MAX_VALUE) {
                    // Example: an interval of 1000 ms at the shift cap gives 1000 * 2^30 ≈ 1.07e12
                    // ms, sent to the scheduler as 2147483647.
                    Int.MAX_VALUE.toLong()
                } else {
                    decision.backoffMilliseconds
                }.toInt()
                scheduler.schedule(delayMilliseconds) {
                    // The same context serves every attempt; its consumed override keys are reset
                    // when headers are resolved.
                    performAttempt(context, attempt + 1)
                }
            } else {
                // Only an attempt that is not retried reaches completion, so completion never sees
                // an intermediate failure.
                context.completion(buildResponse(context, transportResponse))
            }
        }
    }

    /**
     * Provides possible retry-decision outcomes.
     *
     * @property willRetry Whether the request should be retried.
     * @property backoffMilliseconds The exact backoff duration in milliseconds.
     */
    internal class RetryDecision(
        val willRetry: Boolean,
        val backoffMilliseconds: Long,
    ) {
        /**
         * The duration in seconds, truncated toward zero.
         */
        val backoffSeconds: Int
            get() = (backoffMilliseconds / 1_000L).toInt()
    }

    /**
     * Maps a transport-response to the caller-facing response. A timeout is reported with
     * [TIMEOUT_STATUS_CODE] and without headers.
     */
    private fun buildResponse(context: PipelineContext, transportResponse: NetworkingTransportResponse): NetworkingResponse =
        NetworkingResponse(
            statusCode = if (transportResponse.isTimeout) {
                // A timeout is reported as -2 instead of the transport status.
                TIMEOUT_STATUS_CODE
            } else {
                transportResponse.statusCode
            },
            body = transportResponse.data,
            errorMessage = if (isRequestFailed(transportResponse)) {
                // A failure includes any non-empty transport message, even when the response is
                // not flagged as an error.
                buildErrorMessage(transportResponse, isPlatformHost(context.host))
            } else {
                null
            },
            headers = if (transportResponse.isTimeout) null else transportResponse.headers,
        ).also { response -> response.decodeBody = shouldDecodeBody(transportResponse) }

    /**
     * The backoff before the next attempt: `interval * 2^min(attempt, 30)`, capped at the maximum
     * retry interval when one is set.
     */
    private fun backoffMilliseconds(attempt: Int, options: NetworkingRequestOptions): Long {
        // Attempts start at 1, so the first retry already waits twice the interval.
        val exponent = if (attempt > MAX_BACKOFF_EXPONENT) MAX_BACKOFF_EXPONENT else attempt
        val backoff = options.exponentialBackoffRetryIntervalMillis * (1L shl exponent)
        // A maximum of zero or less leaves the backoff uncapped. Example: an interval of 500 gives
        // 1000 ms after attempt 1 and 4000 ms after attempt 3; with a maximum of 3000 the latter
        // becomes 3000.
        return if (backoff > options.maxRetryIntervalMillis && options.maxRetryIntervalMillis > 0) {
            options.maxRetryIntervalMillis
        } else {
            backoff
        }
    }

    /**
     * The state of one request across all of its attempts.
     */
    internal class PipelineContext(
        val method: String,
        val url: String,
        val host: String,
        val body: ByteArray?,
        val options: NetworkingRequestOptions,
        val callerHeaders: List<NetworkingRequestHeader>,
        val onAttemptWillSend: (Int) -> Unit,
        val onAttemptDidFinish: (NetworkingAttempt) -> Unit,
        val completion: (NetworkingResponse) -> Unit,
    ) {
        /** Store keys already consumed by an override, so the caller header is not sent again. */
        val consumedOverrideKeys: HashSet<String> = HashSet()
    }

    /** The merged wire headers and this attempt's warnings. */
    private class ResolvedHeaders(
        val headers: List<NetworkingHeader>,
        val warnings: List<String>,
    )

    /**
     * The retry decision table: success and timeout never retry, client errors never retry,
     * everything else retries while within the attempt budget.
     */
    private fun retryDecision(
        transportResponse: NetworkingTransportResponse,
        attempt: Int,
        options: NetworkingRequestOptions,
    ): RetryDecision = when {
        /**
         * Order matters: a response that is not an error never retries, even with a status or a
         * timeout flag. logMessage checks in the same order.
         */
        !transportResponse.isError -> NO_RETRY
        transportResponse.isTimeout -> NO_RETRY
        /**
         * Statuses 400 to 499 never retry. Status 0, 5xx and any other error status retry while
         * the budget lasts.
         */
        transportResponse.statusCode in CLIENT_ERROR_STATUS_FLOOR..<SERVER_ERROR_STATUS_FLOOR -> NO_RETRY
        /**
         * The budget counts every attempt, the first included: with a maximum of 3, attempts 1 and
         * 2 may retry and attempt 3 always completes. A maximum of 1 or less means no retry at
         * all.
         */
        attempt + 1 > options.exponentialBackoffMaxAttempts -> NO_RETRY
        else -> RetryDecision(willRetry = true, backoffMilliseconds = backoffMilliseconds(attempt, options))
    }

    /**
     * Resolves the request headers: content type, the platform headers when enabled or for a
     * platform host (with caller overrides applied when allowed), then the caller headers minus the
     * override-consumed keys, with protected names answered by a warning instead of a send.
     */
    private fun resolveHeaders(context: PipelineContext, attempt: Int): ResolvedHeaders {
        // The JSON content type always comes first. A caller "Content-Type" that is not protected
        // is still appended, so both can be sent.
        val headers = ArrayList<NetworkingHeader>()
        val warnings = ArrayList<String>()
        // Overrides are resolved afresh for every attempt, retries included.
        context.consumedOverrideKeys.clear()
        // The JSON content type is always applied.
        headers += NetworkingHeader(DEFAULT_CONTENT_TYPE_HEADER_NAME, DEFAULT_CONTENT_TYPE_HEADER_VALUE)

        // Platform headers go on requests that opt in or target a platform host.
        if (context.options.enablePlatformHeaders || isPlatformHost(context.host)) {
            // Snapshot the store once under the lock; an override replaces the stored value with
            // the caller's own for a matching key.
            val platformHeaders = synchronized(platformHeaderLock) { LinkedHashMap(platformHeaderStore) }
            if (context.options.overridePlatformHeaders) {
                for (callerHeader in context.callerHeaders) {
                    val storeKey = storeKey(callerHeader.name)
                    // Only the first caller header with a given store key overrides. Any later
                    // header with the same name is skipped here and, being consumed, is also left
                    // out of the caller headers below.
                    if (storeKey in context.consumedOverrideKeys || storeKey !in platformHeaders) continue
                    // Multiple caller values are joined into one header value.
                    val callerValue = callerHeader.values.joinToString(OVERRIDE_VALUE_SEPARATOR)
                    // The overriding header is stored and sent under the lowercased store key, not
                    // the caller's spelling, and its value replaces the stored one.
                    platformHeaders[storeKey] = NetworkingHeader(storeKey, callerValue)
                    context.consumedOverrideKeys += storeKey
                }
            }
            // Platform headers follow the store's insertion order and come after the content type,
            // before any caller header.
            headers += platformHeaders.values
        }

        for (callerHeader in context.callerHeaders) {
            // Skip over those that are now part of the platform headers and were overridden.
            if (storeKey(callerHeader.name) in context.consumedOverrideKeys) continue
            // Add these to the request headers in the exact order they were supplied.
            for (value in callerHeader.values) {
                // The check uses the name as supplied, and runs once per value, so a protected
                // header with two values yields two warnings. A header with no values yields
                // neither a header nor a warning.
                if (callerHeader.name in config.protectedHeaderNames) {
                    // A protected name is not sent; it yields a warning instead.
                    warnings += blockedHeaderWarning(callerHeader.name)
                    continue
                }
                headers += NetworkingHeader(callerHeader.name, value)
            }
        }
        return ResolvedHeaders(headers, warnings)
    }

    /** An exact match, or a configured platform host (or URL) whose host name is [host]. */
    internal fun isPlatformHost(host: String): Boolean =
        host in config.platformHosts || (host.isNotEmpty() && config.platformHosts.any { candidate ->
            hostNameOf(candidate).equals(host, ignoreCase = true)
        })

    /** The host name of a configured entry that may carry a scheme, user info, port or path. */
    private fun hostNameOf(candidate: String): String {
        val authority = candidate.substringAfter("://")
            .substringBefore('/')
            .substringBefore('?')
            .substringBefore('#')
            .substringAfterLast('@')
        // A bracketed IPv6 literal keeps its brackets and drops the port: "[::1]:8080" gives
        // "[::1]".
        return if (authority.startsWith("[")) {
            authority.substringBefore(']') + "]"
        } else {
            authority.substringBefore(':')
        }
    }

    /** The lowercased store key, fixed across locales. */
    private fun storeKey(key: String): String = key.lowercase(Locale.ROOT)

    /** Records the request duration, tagged with method, host, status and outcome. */
    private fun emitRequestDurationMetric(
        context: PipelineContext,
        transportResponse: NetworkingTransportResponse,
        durationMilliseconds: Double,
    ) {
        // With no emitter the metric is skipped even when telemetry was requested.
        val emitter = metrics ?: return
        // Only when telemetry is enabled and the request is not to the telemetry host.
        if (!isTelemetryEnabled || context.host in config.telemetryHost) return

        emitter.observeRequestDuration(
            durationMilliseconds,
            mapOf(
                METRIC_TAG_METHOD to context.method,
                METRIC_TAG_SERVICE_HOST to context.host,
                METRIC_TAG_STATUS_CODE to transportResponse.statusCode.toString(),
                METRIC_TAG_SUCCESS to booleanTag(!isRequestFailed(transportResponse)),
            ),
        )
    }

    companion object {
        internal fun blockedHeaderWarning(headerName: String): String =
            "Platform default header '" + headerName + "' cannot be overwritten."

        /**
         * The caller-visible error message: the timeout text, the structured message of a platform
         * host's error body when one parses, or else a message built from the status and body.
         */
        internal fun buildErrorMessage(response: NetworkingTransportResponse, isPlatformHost: Boolean): String {
            // A timeout always gets this text, whatever the body or status.
            if (response.isTimeout) return TIMEOUT_ERROR_MESSAGE
            val body = response.data
                ?.takeIf { it.isNotEmpty() }
                ?.let { bytes -> String(bytes, StandardCharsets.UTF_8) }
            // A platform host may carry a structured error body.
            if (isPlatformHost) {
                // A body that does not parse, or a missing body, falls back to the built message.
                parsePlatformErrorMessage(body)?.let { return it }
            }
            // The message interpolates the status first and the truncated body second.
            return buildFallbackMessage(response, body)
        }

        /**
         * Example: status 503 with a 300-character body gives "HTTP 503: " plus the first 256
         * characters and "…". With no body and no transport message it gives "HTTP 503: ".
         */
        private fun buildFallbackMessage(response: NetworkingTransportResponse, body: String?): String =
            if (response.statusCode <= NO_STATUS_CODE) {
                // Without a status: the transport's message, or else the network-error text.
                response.errorMessage.takeUnless { it.isNullOrEmpty() } ?: NETWORK_ERROR_MESSAGE
            } else if (body.isNullOrEmpty()) {
                // A missing message leaves an empty tail.
                "HTTP " + response.statusCode + ": " + (response.errorMessage ?: "")
            } else {
                "HTTP " + response.statusCode + ": " + truncateForMessage(body, MAX_ERROR_BODY_CHARACTERS)
            }

        /** Whether the body should be decoded: any non-empty body, or a success whose status carries an entity. */
        internal fun shouldDecodeBody(response: NetworkingTransportResponse): Boolean =
            response.data?.isNotEmpty() == true || !isRequestFailed(response) && !carriesNoBody(response.statusCode)

        /** Statuses whose framing carries no entity (204/304). */
        private fun carriesNoBody(statusCode: Int): Boolean =
            statusCode == NO_CONTENT_STATUS_CODE || statusCode == NOT_MODIFIED_STATUS_CODE

        private fun truncateForMessage(body: String, maximumCharacters: Int): String =
            if (body.length <= maximumCharacters) {
                body
            } else {
                body.substring(0, maximumCharacters) + TRUNCATION_MARKER
            }

        /** The failure predicate for a response. */
        internal fun isRequestFailed(response: NetworkingTransportResponse): Boolean =
            response.isError || response.isTimeout || !response.errorMessage.isNullOrEmpty()

        /** The response for a request that never reached the transport: no status and the network-error text. */
        internal fun preTransportFailureResponse(): NetworkingResponse {
            // With status 0 and no message, the error text is "Network error", and with no data
            // decodeBody is false.
            val transportResponse = NetworkingTransportResponse(
                data = null,
                statusCode = NO_STATUS_CODE,
                errorMessage = null,
                isTimeout = false,
                isError = true,
            )
            return NetworkingResponse(
                statusCode = transportResponse.statusCode,
                body = null,
                errorMessage = buildErrorMessage(transportResponse, isPlatformHost = false),
            ).also { response -> response.decodeBody = shouldDecodeBody(transportResponse) }
        }

        internal fun parsePlatformErrorMessage(body: String?): String? =
            PlatformErrorBodyParser.INSTANCE.parseMessage(body)

        /** Renders an HTTP method for the wire, or null for an unknown one. */
        private fun httpVerbOf(method: HttpMethod): String? = when (method) {
            HttpMethod.GET -> "GET"
            HttpMethod.POST -> "POST"
            HttpMethod.PATCH -> "PATCH"
            HttpMethod.PUT -> "PUT"
            HttpMethod.DELETE -> "DELETE"
            // UNKNOWN maps to null, and send then fails the request without any attempt. The when
            // is exhaustive, so a new HttpMethod entry needs a branch here.
            HttpMethod.UNKNOWN -> null
        }

        /** The runtime platform reported in the platform headers. */
        const val RUNTIME_PLATFORM = "Android"

        /** The per-attempt log line. */
        private fun logMessage(
            response: NetworkingTransportResponse,
            decision: RetryDecision,
            milliseconds: Double,
        ): String {
            val duration = formatDuration(milliseconds)
            return when {
                !response.isError -> "Request succeeded after " + duration + "ms."
                response.isTimeout -> "Request timed out after " + duration + "ms. Will not retry."
                response.statusCode in CLIENT_ERROR_STATUS_FLOOR..<SERVER_ERROR_STATUS_FLOOR ->
                    "Request failed with status code in the 400 range after " + duration + "ms. Will not retry."
                !decision.willRetry ->
                    "Reached maximum number of retry attempts after " + duration + "ms. Will not retry."
                else ->
                    "Request failed after " + duration + "ms. Will retry after " +
                        decision.backoffSeconds + " seconds"
            }
        }

        /** A whole-number elapsed value renders without a fraction. */
        private fun formatDuration(milliseconds: Double): String =
            if (milliseconds == Math.floor(milliseconds) && !milliseconds.isInfinite()) {
                // Example: 12.0 renders as "12" and 12.5 as "12.5". Infinity is excluded because
                // its floor equals itself.
                milliseconds.toLong().toString()
            } else {
                milliseconds.toString()
            }

        /** The request content-type header name and value. */
        const val DEFAULT_CONTENT_TYPE_HEADER_NAME = "Content-Type"
        const val DEFAULT_CONTENT_TYPE_HEADER_VALUE = "application/json; charset=UTF-8"

        /** Joins multiple caller override values. */
        private const val OVERRIDE_VALUE_SEPARATOR = ","

        // The sentinel Networking surfaces for a client-side deadline; distinct from 0 (a real
        // network error) and from any valid HTTP status.
        internal const val TIMEOUT_STATUS_CODE = -2
        /**
         * A status of 0 or less means no HTTP status was received.
         */
        internal const val NO_STATUS_CODE = 0
        const val TIMEOUT_ERROR_MESSAGE = "Request timeout"
        const val NETWORK_ERROR_MESSAGE = "Network error"

        /** The dimension name tagging a request's HTTP method. */
        private const val METRIC_TAG_METHOD = "method"

        /** The dimension name tagging a service host. */
        private const val METRIC_TAG_SERVICE_HOST = "service_host"

        /** The dimension name tagging a response status code. */
        private const val METRIC_TAG_STATUS_CODE = "status_code"

        /** The dimension name tagging whether a request succeeded. */
        private const val METRIC_TAG_SUCCESS = "success"

        /** Appended to a truncated error body. */
        private const val TRUNCATION_MARKER = "…"

        /** The request-duration histogram's name, description and unit. */
        const val REQUEST_DURATION_METRIC_NAME = "wildlife.platform.sdk.networking.request_duration"
        const val REQUEST_DURATION_METRIC_DESCRIPTION =
            "the duration of the networking requests in milliseconds"
        const val REQUEST_DURATION_METRIC_UNIT = "ms"
        private const val TAG_VALUE_TRUE = "True"
        private const val TAG_VALUE_FALSE = "False"
        /**
         * Attempts are 1-based; willSend and each attempt record receive this numbering.
         */
        private const val FIRST_ATTEMPT = 1

        /** The exponential backoff shift cap that keeps `1 << attempt` inside the int64 range. */
        private const val MAX_BACKOFF_EXPONENT = 30
        private const val CLIENT_ERROR_STATUS_FLOOR = 400
        private const val SERVER_ERROR_STATUS_FLOOR = 500
        /**
         * Shared instance; its zero backoff reports 0 seconds.
         */
        private val NO_RETRY = RetryDecision(willRetry = false, backoffMilliseconds = 0)

        /** The metric tag value for a boolean. */
        internal fun booleanTag(value: Boolean): String = if (value) TAG_VALUE_TRUE else TAG_VALUE_FALSE

        // 204 No Content and 304 Not Modified carry no entity.
        private const val NO_CONTENT_STATUS_CODE = 204
        private const val NOT_MODIFIED_STATUS_CODE = 304

        // Caps the failure body interpolated into the caller-visible error message.
        private const val MAX_ERROR_BODY_CHARACTERS = 256
    }
}

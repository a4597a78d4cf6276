package com.beltatia.platform_unity.services.networking

import android.util.Log
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.networking.Networking
import com.beltatia.platform.api.networking.NetworkingError
import com.beltatia.platform.api.networking.NetworkingHeader
import com.beltatia.platform.api.networking.NetworkingResponse
import com.beltatia.platform.services.networking.NetworkingAttempt
import com.beltatia.platform.services.networking.NetworkingAttemptObserver
import com.beltatia.platform.services.networking.NetworkingInternal
import com.beltatia.platform.services.networking.NetworkingTransport
import com.beltatia.platform.services.networking.NetworkingTransportRequest
import com.beltatia.platform.services.networking.NetworkingTransportResponse
import com.beltatia.platform.services.networking.createProductionNetworkingTransport
import com.beltatia.platform.services.networking.StubNetworkingTransport
import com.beltatia.platform_unity.platform.WildlifePlatformUnityBridge
import com.beltatia.platform_unity.utilities.bridging.GsonBridgingSerializer
import com.beltatia.platform_unity.utilities.bridging.UnityCallbackGuard
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Bridges the platform's [networking] service and a switchable transport to the Unity player:
 * requests, platform headers and the stub are driven from the player, while attempt and
 * completion answers cross back through the `nativeOn…` up-calls.
 */
object NetworkingUnityBridge {

    private const val TAG = "NetworkingUnityBridge"

    /** The sentinel length that reads as "no captured body". */
    private const val ABSENT_BODY_LENGTH = -1

    private val serializer = GsonBridgingSerializer()
    /**
     * Built once and kept, so dispose can restore this same instance.
     */
    private val productionTransport: NetworkingTransport = createProductionNetworkingTransport()
    private val stubTransport = StubNetworkingTransport()

    /**
     * Starts on production, so requests run normally until the stub is enabled.
     */
    private val transport = SwitchableNetworkingTransport(productionTransport)

    /**
     * Gates the native up-calls until Unity has bound its callback natives.
     */
    @Volatile
    private var callbacksEnabled = false

    /**
     * The guard every native up-call runs through; replaceable.
     */
    @Volatile
    internal var callbackGuard: UnityCallbackGuard = UnityCallbackGuard.shared

    /**
     * The platform transport: a facade over whichever transport the bridge currently selects,
     * so swapping the stub in or back out needs no re-wiring.
     */
    internal val platformTransport: NetworkingTransport
        get() = transport

    /**
     * Re-read on every access; null until the platform exists.
     */
    val networking: Networking?
        get() = WildlifePlatformUnityBridge.INSTANCE.platform?.networking

    // -- Stub control and inspection ---------------------------------------------------------------

    /**
     * Resets the answer-scripted stub and routes the platform through it — the production
     * transport is swapped out underneath, not replaced.
     */
    @JvmStatic
    fun enableStubTransport() {
        // Reset comes before the switch, so no request reaches the stub while it still holds the
        // previous run's state.
        stubTransport.reset()
        transport.use(stubTransport)
    }

    /**
     * Declares the scripted answer the stub gives every attempt.
     */
    @JvmStatic
    fun declareStubResponse(wireJson: String, body: ByteArray?) {
        val wire = serializer.deserialize(wireJson, NetworkingStubResponseWire::class.java)
        if (wire == null) {
            Log.e(TAG, "Failed to decode the stub response declaration; the stub keeps its previous one.")
            return
        }
        stubTransport.declareResponse(
            wire.statusCode,
            body,
            wire.errorMessage,
            wire.isTimeout,
            wire.failedAttempts,
            wire.headers.map(NetworkingHeaderWire::toHeader),
        )
    }

    /**
     * The number of attempts the stub has answered.
     */
    @JvmStatic
    fun stubAttemptCount(): Int = stubTransport.attemptCount

    /**
     * The body that was actually sent on the given attempt; empty when the attempt sent none,
     * never `null`.
     */
    @JvmStatic
    fun stubAttemptBody(attempt: Int): ByteArray =
        stubTransport.attempt(attempt).body ?: ByteArray(0)

    /**
     * The sent body's length, or [ABSENT_BODY_LENGTH] when the attempt sent none.
     */
    @JvmStatic
    fun stubAttemptBodyLength(attempt: Int): Int =
        stubTransport.attempt(attempt).body?.size ?: ABSENT_BODY_LENGTH

    /**
     * The headers that were actually sent on the given attempt, JSON-encoded.
     */
    @JvmStatic
    fun stubAttemptHeadersJson(attempt: Int): String = serializer.serialize(
        stubTransport.attempt(attempt).headers.map(NetworkingHeaderWire::from),
    )

    /**
     * The URL that was actually sent on the given attempt.
     */
    @JvmStatic
    fun stubAttemptUrl(attempt: Int): String = stubTransport.attempt(attempt).url

    /**
     * Restores the production transport for the platform.
     */
    @JvmStatic
    fun dispose() {
        // Only the transport is swapped back; the stub keeps its recorded attempts until the next
        // enableStubTransport resets it.
        transport.use(productionTransport)
    }

    // -- Requests ----------------------------------------------------------------------------------

    /**
     * Opens the gate for the request journeys.
     */
    @JvmStatic
    fun enableCallbacks() {
        // Nothing in this object closes the gate again; dispose leaves it open.
        callbacksEnabled = true
    }

    /**
     * Runs a stated request (optionally with a body supplied separately as [payload]) through
     * the platform, answering each attempt's start and finish and the completion through the
     * per-request [token].
     */
    @JvmStatic
    fun sendRequest(token: Long, requestJson: String, payload: ByteArray?) {
        // Reads the platform once, so the null check and the send below use the same instance even
        // if the platform changes meanwhile.
        val networking = networking
        val wire = serializer.deserialize(requestJson, NetworkingRequestWire::class.java)
        if (networking == null || wire == null) {
            Log.e(TAG, "Cannot run a request: the service or the payload is missing. Failing it.")
            // The token is still answered on a bad payload or missing service, so Unity never
            // waits on a request that never ran; this path skips the latch because it answers only
            // once.
            answerCompletion(token, NetworkingResponse.preTransportFailure())
            return
        }

        // A request must be answered exactly once; the latch drops any repeat.
        val answered = AtomicBoolean(false)
        networking.send(
            wire.toRequest(payload),
            object : NetworkingAttemptObserver {
                override fun willSend(attempt: Int) {
                    // Attempt up-calls are dropped silently while the gate is closed; only the
                    // completion path logs the drop.
                    if (!callbacksEnabled) return
                    // The guard is read on every call, so a replaced guard also applies to
                    // requests already in flight.
                    if (!callbackGuard.runIfEngineAlive { nativeOnAttemptWillSend(token, attempt) }) {
                        Log.d(TAG, "An attempt started after the player quit; dropping the up-call.")
                    }
                }

                override fun didFinish(attempt: NetworkingAttempt) {
                    if (!callbacksEnabled) return
                    // The attempt is encoded before the guard runs, so it is encoded even when the
                    // up-call is then dropped.
                    val attemptJson = serializer.serialize(NetworkingAttemptWire.from(attempt))
                    if (!callbackGuard.runIfEngineAlive { nativeOnAttemptDidFinish(token, attemptJson) }) {
                        Log.d(TAG, "An attempt finished after the player quit; dropping the up-call.")
                    }
                }
            },
            { outcome ->
                if (answered.getAndSet(true)) {
                    Log.w(TAG, "A request completed twice; dropping the second answer.")
                    return@send
                }
                answerCompletion(token, responseOf(outcome))
            },
        )
    }

    private fun answerCompletion(token: Long, response: NetworkingResponse) {
        // Answers arriving before the gate opens are lost, not queued, so Unity gets no completion
        // for them.
        if (!callbacksEnabled) {
            Log.w(TAG, "A request completed before Unity bound its natives; dropping the answer.")
            return
        }
        // Headers and the flag are encoded outside the guard, leaving only the up-call inside it.
        val headersJson = encodeResponseHeaders(response.headers)
        val decodeBody = encodeDecodeBody(response)
        if (!callbackGuard.runIfEngineAlive {
                nativeOnRequestCompleted(
                    token,
                    response.statusCode,
                    response.body,
                    response.errorMessage,
                    headersJson,
                    decodeBody,
                )
            }) {
            Log.d(TAG, "A request completed after the player quit; dropping the answer.")
        }
    }

    // -- Encoding ----------------------------------------------------------------------------------

    internal fun encodeResponseHeaders(headers: List<NetworkingHeader>?): String? =
        headers?.let { serializer.serialize(it.map(NetworkingHeaderWire::from)) }

    /**
     * The decode-body flag crosses as an int: 1 for true, 0 for false.
     */
    internal fun encodeDecodeBody(response: NetworkingResponse): Int =
        if (response.decodeBody) 1 else 0

    /**
     * Both branches yield a response, so Unity sees one answer shape whether the request succeeded
     * or failed.
     */
    internal fun responseOf(outcome: Outcome<NetworkingResponse, NetworkingError>): NetworkingResponse =
        when (outcome) {
            is Outcome.Success -> outcome.value
            is Outcome.Failure -> outcome.error.response
        }

    // -- Platform headers --------------------------------------------------------------------------

    /**
     * The stored platform headers, JSON-encoded.
     */
    @JvmStatic
    fun getPlatformHeaders(): String = serializer.serialize(
        (networking as? NetworkingInternal)?.platformHeaders().orEmpty().map { header ->
            NetworkingStoredHeaderWire(header.key, header.name, header.value)
        },
    )

    /**
     * Stores the decoded platform headers.
     */
    @JvmStatic
    fun setPlatformHeaders(json: String) {
        // An array type keeps the element type at runtime for Gson, which a generic List would
        // lose to erasure.
        val headers = serializer.deserialize(json, Array<NetworkingHeaderWire>::class.java)
        if (headers == null) {
            Log.e(TAG, "Failed to decode the platform headers; the store keeps its previous contents.")
            return
        }
        // With no service, the decoded headers are dropped without a log entry.
        networking?.setPlatformHeader(headers.map(NetworkingHeaderWire::toHeader))
    }

    /**
     * Drops the platform header stored under [name].
     */
    @JvmStatic
    fun removePlatformHeader(name: String) {
        // A no-op when the service is absent.
        networking?.removePlatformHeader(name)
    }

    // -- Native up-calls ---------------------------------------------------------------------------

    /**
     * Tells the Unity player an attempt is about to be sent.
     */
    private external fun nativeOnAttemptWillSend(token: Long, attempt: Int)

    /**
     * Answers a finished attempt back into the Unity player.
     */
    private external fun nativeOnAttemptDidFinish(token: Long, attemptJson: String)

    /**
     * Answers a completed request back into the Unity player.
     */
    private external fun nativeOnRequestCompleted(
        token: Long,
        statusCode: Int,
        body: ByteArray?,
        errorMessage: String?,
        responseHeadersJson: String?,
        decodeBody: Int,
    )

    /**
     * The dispatch seam of the stub feature: a [NetworkingTransport] whose concrete transport
     * can be swapped underneath the platform.
     */
    class SwitchableNetworkingTransport(initial: NetworkingTransport) : NetworkingTransport {
        // An AtomicReference, so a swap made on one thread is seen by a send on another without
        // further locking.
        private val delegate = AtomicReference(initial)

        /**
         * Selects the transport every request runs through from now on.
         */
        fun use(transport: NetworkingTransport) {
            delegate.set(transport)
        }

        override fun send(
            request: NetworkingTransportRequest,
            onOutcome: (NetworkingTransportResponse) -> Unit,
        ) {
            // The delegate is read once per send, so a request already handed off stays on the
            // transport it started on after a swap.
            delegate.get().send(request, onOutcome)
        }
    }
}

/*
 * Tests networking composed over a StubNetworkingTransport, which answers from a queue and records
 * every attempt. That lets the tests count attempts and inspect the exact URL and headers sent.
 * The send helper blocks on a latch for up to five seconds and returns the callback's outcome. The
 * cases are retrying server errors, sending client errors only once, sending platform headers only
 * to platform hosts, and escaping query values.
 */
package com.beltatia.platform.services

import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.networking.HttpMethod
import com.beltatia.platform.api.networking.NetworkingCallback
import com.beltatia.platform.api.networking.NetworkingError
import com.beltatia.platform.api.networking.NetworkingQueryParameter
import com.beltatia.platform.api.networking.NetworkingRequest
import com.beltatia.platform.api.networking.NetworkingRequestHeader
import com.beltatia.platform.api.networking.NetworkingRequestOptions
import com.beltatia.platform.services.networking.NetworkingConfig
import com.beltatia.platform.services.networking.NetworkingInternal
import com.beltatia.platform.services.networking.StubNetworkingTransport
import com.beltatia.platform.services.platform.builder.composers.NetworkingComposer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkingServiceTest {
    private val transport = StubNetworkingTransport()
    /**
     * The third value is the attempt budget the first test exercises; the other two values are not
     * examined here.
     */
    private val options = NetworkingRequestOptions(1_000L, 1L, 3)
    private val networking: NetworkingInternal = NetworkingComposer.INSTANCE.make(NetworkingConfig(), transport, options, null)

    private fun send(request: NetworkingRequest): NetworkingCallback {
        val done = CountDownLatch(1)
        var outcome: NetworkingCallback? = null
        networking.send(request) { outcome = it; done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        return outcome!!
    }

    @Test
    fun serverErrorsAreRetriedUntilTheAttemptBudgetAndTheLastAnswerCompletes() {
        transport.enqueue(
            StubNetworkingTransport.failure(503, "Service Unavailable"),
            StubNetworkingTransport.failure(500, "Internal Server Error"),
            StubNetworkingTransport.success(body = "ok".toByteArray()),
        )
        // Attempt 1 gets 503 and attempt 2 gets 500, both retried; attempt 3 succeeds and its body
        // completes the call, so exactly three attempts are recorded.
        val outcome = send(NetworkingRequest(HttpMethod.GET, "https://example.com/a"))
        assertEquals(3, transport.attemptCount)
        assertEquals("ok", String((outcome as Outcome.Success).value.body!!))
    }

    @Test
    fun clientErrorsAreNotRetried() {
        // A 404 is answered once with no retry, and the outcome is a NetworkingError.Http failure.
        transport.enqueue(StubNetworkingTransport.failure(404, "Not Found"))
        val outcome = send(NetworkingRequest(HttpMethod.GET, "https://example.com/missing"))
        assertEquals(1, transport.attemptCount)
        assertTrue((outcome as Outcome.Failure).error is NetworkingError.Http)
    }

    @Test
    fun platformHeadersGoOnlyToPlatformHostsAndCallersCannotSetThem() {
        networking.setPlatformHeader("Wildlife-Platform-Player-Token", "secret")
        val callerToken = listOf(NetworkingRequestHeader("Wildlife-Platform-Player-Token", listOf("forged")))
        // Goes to a host outside the platform hosts and carries a caller-set copy of the same
        // header.
        send(NetworkingRequest(HttpMethod.GET, "https://example.com/a", headers = callerToken))
        // Goes to a platform host, so the header set on the service should be added.
        send(NetworkingRequest(HttpMethod.GET, "https://login.platform.example/accounts"))
        val outside = transport.attempt(1).headers.filter { it.name.startsWith("Wildlife-Platform", ignoreCase = true) }
        val platform = transport.attempt(2).headers.filter { it.name.startsWith("Wildlife-Platform", ignoreCase = true) }
        // The caller's forged copy is dropped and the service value is withheld from the outside
        // host; the platform host gets only the value set on the service.
        assertEquals(emptyList<Any>(), outside)
        assertEquals(listOf("secret"), platform.map { it.value })
    }

    @Test
    fun queryValuesEscapeTheCharactersThatWouldSplitOrChangeThem() {
        send(NetworkingRequest(HttpMethod.GET, "https://example.com/a", listOf(NetworkingQueryParameter("q", listOf("a&b=c+d")))))
        // &, = and + would split or change the value, so they are sent as %26, %3D and %2B; the
        // sent URL also spells out port 443.
        assertEquals("https://example.com:443/a?q=a%26b%3Dc%2Bd", transport.attempt(1).url)
    }
}

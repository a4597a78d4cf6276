/*
 * Tests telemetry composed over identification and a networking instance backed by a
 * StubNetworkingTransport, with the sampling rate chosen per test. Instruments are kept in a
 * registry by name, and a tag that contradicts an instrument's creation tags is refused. On flush,
 * the instruments that changed are posted as OTLP JSON to the collector's /v1/metrics endpoint. A
 * session sampled out posts nothing until updateSamplingRate takes it in.
 */
package com.beltatia.platform.services

import android.app.Activity
import org.robolectric.RuntimeEnvironment
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.PlatformEnvironment
import com.beltatia.platform.api.telemetry.TelemetryError
import com.beltatia.platform.api.telemetry.TelemetryOptions
import com.beltatia.platform.services.identification.IdentificationInternal
import com.beltatia.platform.services.networking.NetworkingConfig
import com.beltatia.platform.services.networking.StubNetworkingTransport
import com.beltatia.platform.services.platform.builder.composers.IdentificationComposer
import com.beltatia.platform.services.platform.builder.composers.NetworkingComposer
import com.beltatia.platform.services.platform.builder.composers.TelemetryComposer
import com.beltatia.platform.services.telemetry.TelemetryInternal
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TelemetryServiceTest {
    private val transport = StubNetworkingTransport()

    private fun telemetry(samplingRate: Double): TelemetryInternal {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val identification = (IdentificationComposer.INSTANCE.make(RuntimeEnvironment.getApplication(), "game", PlatformEnvironment.STAGING, null) as Outcome.Success).value
        // Null request options leave the networking defaults in place.
        val networking = NetworkingComposer.INSTANCE.make(NetworkingConfig(), transport, null, null)
        networking.bindIdentity(identification)
        // The second TelemetryOptions value is the sampling rate: 1.0 keeps this session in and
        // 0.0 leaves it out, as the last test shows.
        return TelemetryComposer.INSTANCE.make(activity, identification, networking, TelemetryOptions(60_000, samplingRate))
    }

    @Test
    fun instrumentsAreKeptByNameAndRefuseATagThatContradictsTheirContext() {
        val metrics = telemetry(1.0).metrics
        val counter = metrics.createCounter("matches", tags = mapOf("mode" to "solo"))
        // Asking again by name returns the same instance, even though no tags are given.
        assertSame(counter, metrics.createCounter("matches"))
        // The counter was created with mode=solo, so adding with mode=duo throws
        // ConflictingTagValue, which runCatching captures.
        val refused = runCatching { counter.add(1, mapOf("mode" to "duo")) }.exceptionOrNull()
        assertTrue(refused is TelemetryError.ConflictingTagValue)
    }

    @Test
    fun flushPostsTheDirtyInstrumentsAsOtlpJsonToTheCollector() {
        val telemetry = telemetry(1.0)
        telemetry.metrics.createCounter("matches").add(2)
        // Named arguments land where their names say: the unit suffixes the name.
        telemetry.metrics.createHistogram("load_time", description = "time to load", unit = "ms", buckets = listOf(1.0, 10.0)).observe(3.0)
        telemetry.flush()
        // Idling the main looper lets the post queued by flush reach the transport before the
        // attempts are read.
        ShadowLooper.idleMainLooper()
        val post = transport.attempts.single()
        assertEquals("https://opentelemetry-collector.telemetry.example:443/v1/metrics", post.url)
        // Walks resourceMetrics[0], then scopeMetrics[0], then metrics; the two metrics are told
        // apart by whether they carry a "sum" field.
        val metrics = JsonParser.parseString(String(post.body!!)).asJsonObject["resourceMetrics"].asJsonArray[0]
            .asJsonObject["scopeMetrics"].asJsonArray[0].asJsonObject["metrics"].asJsonArray
        val byKind = metrics.map { it.asJsonObject }.associateBy { if (it.has("sum")) "sum" else "histogram" }
        // The counter's add(2) appears as a single sum data point whose asDouble is 2.0.
        assertEquals(2.0, byKind.getValue("sum")["sum"].asJsonObject["dataPoints"].asJsonArray[0].asJsonObject["asDouble"].asDouble, 0.0)
        val histogram = byKind.getValue("histogram")
        assertEquals(listOf("load_time_ms", "ms", "time to load"), listOf("name", "unit", "description").map { histogram[it].asString })
        // Bounds 1.0 and 10.0 give three buckets: up to 1, above 1 up to 10, and above 10; the
        // observed 3.0 falls in the middle one, giving counts 0, 1, 0.
        assertEquals(listOf(0, 1, 0), histogram["histogram"].asJsonObject["dataPoints"].asJsonArray[0].asJsonObject["bucketCounts"].asJsonArray.map { it.asInt })
    }

    @Test
    fun aSessionSampledOutSendsNothingUntilTheRateTakesItIn() {
        val telemetry = telemetry(0.0)
        telemetry.metrics.createCounter("matches").add(1)
        telemetry.flush()
        // With a rate of 0.0 the flush posts nothing; after the rate rises to 1.0, the same
        // session's next flush makes exactly one post.
        assertEquals(0, transport.attemptCount)
        telemetry.updateSamplingRate(1.0)
        telemetry.flush()
        assertEquals(1, transport.attemptCount)
    }
}

/*
 * Tests the configuration service composed as the platform does it, but over a
 * StubNetworkingTransport so each test queues the HTTP answers it needs. Building the
 * configuration field creates an activity and gives the active network internet capability. It
 * then composes identification, networking, telemetry and device info before the configuration
 * service itself. The fetch helper asks for one scope and idles the main looper until the callback
 * fires. One test covers a scope served remotely and then from the disk cache after a 503; the
 * other covers a scope that no source holds.
 */
package com.beltatia.platform.services

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.PlatformEnvironment
import com.beltatia.platform.api.configuration.ConfigSource
import com.beltatia.platform.api.configuration.ConfigurationFetchArguments
import com.beltatia.platform.api.configuration.ConfigurationFetchError
import com.beltatia.platform.api.configuration.ConfigurationScopes
import com.beltatia.platform.api.networking.NetworkingRequestOptions
import com.beltatia.platform.services.networking.NetworkingConfig
import com.beltatia.platform.services.networking.StubNetworkingTransport
import com.beltatia.platform.services.platform.builder.composers.ConfigurationComposer
import com.beltatia.platform.services.platform.builder.composers.DeviceInfoComposer
import com.beltatia.platform.services.platform.builder.composers.IdentificationComposer
import com.beltatia.platform.services.platform.builder.composers.NetworkingComposer
import com.beltatia.platform.services.platform.builder.composers.TelemetryComposer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class ConfigurationServiceTest {
    private val transport = StubNetworkingTransport()

    private val configuration = run {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)!!
        // Gives the active network NET_CAPABILITY_INTERNET, so a connectivity check on it finds
        // internet access.
        val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        val identification = (IdentificationComposer.INSTANCE.make(activity, "game", PlatformEnvironment.STAGING, null) as Outcome.Success).value
        // The last request option is 1 here, against 3 in NetworkingServiceTest where it allows
        // three attempts, so a queued failure is not retried.
        val networking = NetworkingComposer.INSTANCE.make(NetworkingConfig(), transport, NetworkingRequestOptions(1_000L, 1L, 1), null)
        val telemetry = TelemetryComposer.INSTANCE.make(activity, identification, networking, null)
        ConfigurationComposer.make(activity, null, identification, DeviceInfoComposer.INSTANCE.make(activity, "GPU"), networking, telemetry)
    }

    private fun fetch(scope: String): Outcome<ConfigurationScopes, ConfigurationFetchError> {
        val done = CountDownLatch(1)
        var outcome: Outcome<ConfigurationScopes, ConfigurationFetchError>? = null
        configuration.fetchScopes(listOf(scope), ConfigurationFetchArguments()) { outcome = it; done.countDown() }
        while (!done.await(10, TimeUnit.MILLISECONDS)) ShadowLooper.idleMainLooper()
        return outcome!!
    }

    @Test
    fun aServedScopeIsCachedAndServedFromTheDiskWhenTheServiceFails() {
        transport.enqueue(StubNetworkingTransport.success(body = """{"configurations":{"shop":{"price":3}}}""".toByteArray()))
        // single() fails the test unless exactly one scope comes back.
        val served = (fetch("shop") as Outcome.Success).value.scopes.single()
        assertEquals(ConfigSource.REMOTE, served.source)
        // rawScopeJson holds the scope's own object, without the configurations wrapper around it.
        assertEquals("""{"price":3}""", served.rawScopeJson)

        transport.enqueue(StubNetworkingTransport.failure(503, "Service Unavailable"))
        // After the queued 503, the scope is fetched again and again until a success comes back or
        // five seconds pass.
        val deadline = System.currentTimeMillis() + 5_000
        var cached = fetch("shop")
        while (cached !is Outcome.Success && System.currentTimeMillis() < deadline) cached = fetch("shop")
        val scope = (cached as Outcome.Success).value.scopes.single()
        // The value matches the earlier remote answer but is now reported as coming from the disk
        // cache.
        assertEquals(ConfigSource.DISK_CACHE, scope.source)
        assertEquals("""{"price":3}""", scope.rawScopeJson)
    }

    @Test
    fun aScopeNoSourceHoldsFailsTheFetch() {
        // The response succeeds but has no "missing" scope, and nothing is cached for it, so the
        // fetch must end in Failure.
        transport.enqueue(StubNetworkingTransport.success(body = """{"configurations":{}}""".toByteArray()))
        val outcome = fetch("missing")
        assertTrue(outcome is Outcome.Failure)
    }
}

/*
 * Checks the device-facing services as the platform composes them. DeviceInfo reports the model,
 * the API level, the default locale and the GPU name it was given, and its analytics params name
 * the primary ABI. TrackingTransparency resolves to GRANTED or DENIED depending on
 * AdvertisingIdClient's limit-ad-tracking flag. resolvedTracking waits for statusResolvedEvent
 * with a five-second latch before the status is read.
 */
package com.beltatia.platform.services

import android.app.Activity
import android.os.Build
import org.robolectric.RuntimeEnvironment
import com.beltatia.platform.api.analytics.Analytics
import com.beltatia.platform.api.trackingtransparency.TrackingTransparency
import com.beltatia.platform.api.trackingtransparency.TrackingTransparencyOptions
import com.beltatia.platform.api.trackingtransparency.TrackingTransparencyStatus
import com.beltatia.platform.services.platform.builder.composers.DeviceInfoComposer
import com.beltatia.platform.services.platform.builder.composers.TrackingTransparencyComposer
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.lang.reflect.Proxy
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class DeviceServicesTest {
    @Test
    fun deviceInfoReportsTheDeviceTheLocaleAndTheEngineGpu() {
        // The default locale is set before composing, so the info reports "fr" and "FR";
        // Locale.setDefault is JVM-wide and is not restored here.
        Locale.setDefault(Locale.FRANCE)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val info = DeviceInfoComposer.INSTANCE.make(activity, "Test GPU")
        assertEquals(Build.MODEL, info.model)
        // 35 is the SDK level this Robolectric run uses; a different configured SDK changes the
        // expected value.
        assertEquals(35, info.apiLevel)
        assertEquals("fr", info.languageCode)
        assertEquals("FR", info.countryCode)
        assertEquals("Test GPU", info.system.gpuName)
    }

    @Test
    fun deviceParametersNameAnUnmappedPrimaryAbiAsItIs() {
        // Listing x86 first makes it the primary ABI, and it is expected verbatim as
        // processorType.
        ShadowBuild.setSupportedAbis(arrayOf("x86", "armeabi-v7a"))
        val info = DeviceInfoComposer.INSTANCE.make(Robolectric.buildActivity(Activity::class.java).setup().get(), "Test GPU")
        var sent: Map<*, *>? = null
        // A dynamic proxy implements Analytics; only sendEvent is observed, its second argument
        // (the params map) is kept, and every call returns null.
        info.bindAnalytics(Proxy.newProxyInstance(Analytics::class.java.classLoader, arrayOf(Analytics::class.java)) { _, method, args ->
            if (method.name == "sendEvent") sent = args[1] as Map<*, *>
            null
        } as Analytics)
        // sendAnalytics returns true once an Analytics instance is bound.
        assertTrue(info.sendAnalytics(emptyMap()))
        assertEquals("x86", sent!!["processorType"])
    }

    @Test
    fun trackingIsGrantedWithTheAdvertisingIdUnlessTheDeviceLimitsIt() {
        val granted = resolvedTracking()
        assertEquals(TrackingTransparencyStatus.GRANTED, granted.status)
        assertNotEquals("00000000-0000-0000-0000-000000000000", granted.advertisementId)
        // The flag is reset in finally so later tests see tracking unlimited even if the assertion
        // fails.
        AdvertisingIdClient.setLimitAdTracking(true)
        try {
            assertEquals(TrackingTransparencyStatus.DENIED, resolvedTracking().status)
        } finally {
            AdvertisingIdClient.setLimitAdTracking(false)
        }
    }

    private fun resolvedTracking(): TrackingTransparency {
        val tracking = TrackingTransparencyComposer.INSTANCE.make(RuntimeEnvironment.getApplication(), TrackingTransparencyOptions())
        val resolved = CountDownLatch(1)
        // The test instance is the subscriber; if no event comes within five seconds, await
        // returns false and assertTrue fails.
        tracking.statusResolvedEvent.subscribe(this) { _: Any?, _: Any? -> resolved.countDown() }
        assertTrue(resolved.await(5, TimeUnit.SECONDS))
        return tracking
    }
}

package com.beltatia.platform.services

import android.app.Activity
import android.os.Build
import org.robolectric.RuntimeEnvironment
import com.beltatia.platform.api.trackingtransparency.TrackingTransparencyOptions
import com.beltatia.platform.api.trackingtransparency.TrackingTransparencyStatus
import com.beltatia.platform.services.platform.builder.composers.DeviceInfoComposer
import com.beltatia.platform.services.platform.builder.composers.TrackingTransparencyComposer
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceServicesTest {
    @Test
    fun deviceInfoReportsTheDeviceTheLocaleAndTheEngineGpu() {
        Locale.setDefault(Locale.FRANCE)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val info = DeviceInfoComposer.INSTANCE.make(activity, "Test GPU")
        assertEquals(Build.MODEL, info.model)
        assertEquals(35, info.apiLevel)
        assertEquals("fr", info.languageCode)
        assertEquals("FR", info.countryCode)
        assertEquals("Test GPU", info.system.gpuName)
    }

    @Test
    fun aDeletedAdvertisingIdResolvesTrackingAsDenied() {
        val tracking = TrackingTransparencyComposer.INSTANCE.make(RuntimeEnvironment.getApplication(), TrackingTransparencyOptions())
        val resolved = CountDownLatch(1)
        var status: Any? = null
        tracking.statusResolvedEvent.subscribe(this) { _: Any?, value: Any? -> status = value; resolved.countDown() }
        assertTrue(resolved.await(5, TimeUnit.SECONDS))
        assertEquals(TrackingTransparencyStatus.DENIED, status)
        assertEquals(TrackingTransparencyStatus.DENIED, tracking.status)
    }
}

/*
 * Checks that LoremAndroidMonitor reads the battery temperature from the sticky
 * ACTION_BATTERY_CHANGED broadcast and records trim levels passed to onTrimMemory into its metrics
 * array, all on the Robolectric application.
 */
package com.beltatia.graphics

import android.content.Intent
import com.beltatia.devicetemperature.BatteryInformation
import com.beltatia.graphics.loremv2.LoremAndroidMonitor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceMonitorsTest {
    @Test
    fun batteryTemperatureAndMemoryTrimsAreReported() {
        val app = RuntimeEnvironment.getApplication()
        // The temperature extra is in tenths of a degree, so 315 here becomes 31.5 in the first
        // metrics slot.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 315))

        val monitor = LoremAndroidMonitor.createMonitor(app)
        listOf(5, 10, 15, 20, 80).forEach { monitor.onTrimMemory(it) }

        assertEquals(315, BatteryInformation.getTemperature(app))
        // assertArrayEquals with a delta treats NaN as equal to NaN, so the second slot must stay
        // NaN after the five trim calls.
        assertArrayEquals(floatArrayOf(31.5f, Float.NaN, 1f, 1f, 1f, 2f), monitor.metrics, 0.001f)
    }
}

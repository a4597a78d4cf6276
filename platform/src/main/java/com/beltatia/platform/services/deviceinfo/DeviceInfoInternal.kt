/*
 * Widens the public DeviceInfo contract with raw device facts (ids, build, locale, SoC, time zone,
 * Play services availability), an analytics hook whose send returns a Boolean, the installed-app
 * list, a callback for when the GPU name has been read, and dispose.
 */
package com.beltatia.platform.services.deviceinfo

import com.beltatia.platform.api.analytics.Analytics
import com.beltatia.platform.api.deviceinfo.DeviceInfo
import com.beltatia.platform.api.deviceinfo.WildlifeApp



/**
 * Internal DeviceInfo contract used inside the service implementation.
 */
interface DeviceInfoInternal : DeviceInfo {
    val androidId: String

    val apiLevel: Int

    val brand: String

    val countryCode: String

    val device: String

    val hardware: String

    val languageCode: String

    val socManufacturer: String

    val socModel: String

    val systemVersion: String

    val timeZoneOffset: String

    val isGooglePlayServicesAvailable: Boolean

    fun bindAnalytics(analytics: Analytics?)

    fun sendAnalytics(properties: Map<String, String>): Boolean

    fun installedApps(): List<WildlifeApp>

    fun whenGpuNameRead(onRead: () -> Unit)

    fun dispose()
}

/*
 * Builds a flat data class of region settings and Google Play Services availability from a
 * DeviceInfo, through the companion factory from.
 */
package com.beltatia.platform_unity.services.deviceinfo

import com.beltatia.platform.api.deviceinfo.DeviceInfo

data class DeviceInfoMutableValuesPayload(
    val languageCode: String,
    val countryCode: String,
    val timeZoneOffset: String,
    val isGooglePlayServicesAvailable: Boolean,
) {
    companion object {
        fun from(info: DeviceInfo): DeviceInfoMutableValuesPayload {
            val region = info.region
            // The three text fields come from info.region, while the availability flag is read
            // from info.system instead.
            return DeviceInfoMutableValuesPayload(
                languageCode = region.languageCode,
                countryCode = region.countryCode,
                timeZoneOffset = region.timeZoneOffset,
                isGooglePlayServicesAvailable = info.system.isGooglePlayServicesAvailable,
            )
        }
    }
}

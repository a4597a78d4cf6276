/*
 * Turns a DeviceInfo into a flat data class of its model and system values through the companion
 * factory from, with one constructor field for each value read.
 */
package com.beltatia.platform_unity.services.deviceinfo

import com.beltatia.platform.api.deviceinfo.DeviceInfo

/**
 * Only model and systemVersion are nullable, so those two can pass on a null from the source.
 */
data class DeviceInfoFixedValuesPayload(
    val model: String?,
    val systemVersion: String?,
    val apiLevel: Int,
    val brand: String,
    val device: String,
    val androidId: String,
    val socManufacturer: String,
    val socModel: String,
    val hardware: String,
) {
    companion object {
        fun from(info: DeviceInfo): DeviceInfoFixedValuesPayload {
            val system = info.system
            // Only model comes from info itself; every other field is read from info.system, which
            // is taken once into system.
            return DeviceInfoFixedValuesPayload(
                model = info.model,
                systemVersion = system.version,
                apiLevel = system.apiLevel,
                brand = system.brand,
                device = system.device,
                androidId = system.androidId,
                socManufacturer = system.socManufacturer,
                socModel = system.socModel,
                hardware = system.hardware,
            )
        }
    }
}

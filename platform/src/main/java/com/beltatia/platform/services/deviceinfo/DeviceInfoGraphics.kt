package com.beltatia.platform.services.deviceinfo

/** Graphics renderer details and GPU limits of the device. */
public data class DeviceInfoGraphics(
    val renderer: String = "",
    val vendor: String = "",
    val version: String = "",
    val maxTextureSize: Int = 0,
    val maxCubemapSize: Int = 0,
    val maxDrawBuffers: Int = 0,
    val extensions: Set<String> = emptySet(),
)

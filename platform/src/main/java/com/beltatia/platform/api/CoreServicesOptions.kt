package com.beltatia.platform.api

import com.beltatia.platform.api.authentication.AuthenticationOptions
import com.beltatia.platform.api.configuration.ConfigurationOptions
import com.beltatia.platform.api.deviceinfo.DeviceInfoOptions
import com.beltatia.platform.api.identification.IdentificationOptions
import com.beltatia.platform.api.networking.NetworkingOptions
import com.beltatia.platform.api.telemetry.TelemetryOptions
import com.beltatia.platform.api.trackingtransparency.TrackingTransparencyOptions

/**
 * Defines the core services that are used by the platform SDK.
 * <br/>
 * @property identificationOptions Options applied to the identification core service.
 * @property networkingOptions Options applied to the networking core service.
 * @property telemetryOptions Options applied to the telemetry core service.
 * @property trackingTransparencyOptions Options applied to the tracking transparency core service.
 */
data class CoreServicesOptions @JvmOverloads constructor(
    val identificationOptions: IdentificationOptions? = null,
    val networkingOptions: NetworkingOptions? = null,
    val telemetryOptions: TelemetryOptions? = null,
    val trackingTransparencyOptions: TrackingTransparencyOptions? = null,
    val configurationOptions: ConfigurationOptions? = null,
    val authenticationOptions: AuthenticationOptions? = null,
    val deviceInfoOptions: DeviceInfoOptions? = null,
)

/*
 * Bundles networking settings, all with defaults.
 */
package com.beltatia.platform.services.networking

/**
 * The platform.authentication.url system property joins the default hosts only when it is set,
 * because listOfNotNull drops a null.
 */
data class NetworkingConfig(
    val platformHosts: Collection<String> = NetworkingPlatformHosts.INSTANCE.hosts + listOfNotNull(System.getProperty("platform.authentication.url")),
    val telemetryHost: String = "opentelemetry-collector.telemetry.example",
    val protectedHeaderNames: Collection<String> = NetworkingPlatformHosts.INSTANCE.protectedHeaderNames,
)

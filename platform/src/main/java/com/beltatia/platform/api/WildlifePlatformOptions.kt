/*
 * Wraps the core-service options, defaulting to a fresh CoreServicesOptions instance.
 */
package com.beltatia.platform.api

data class WildlifePlatformOptions(
    val coreServices: CoreServicesOptions = CoreServicesOptions()
)

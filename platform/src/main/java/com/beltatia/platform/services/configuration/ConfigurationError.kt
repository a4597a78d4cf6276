package com.beltatia.platform.services.configuration

import com.beltatia.platform.api.PlatformBindingApi

/**
 * Configuration Service error shape: error type, message, and the scope and
 * provider it concerns.
 */
@PlatformBindingApi
data class ConfigurationError(
    val errorType: String,
    val message: String,
    val scopeName: String,
    val provider: String
)

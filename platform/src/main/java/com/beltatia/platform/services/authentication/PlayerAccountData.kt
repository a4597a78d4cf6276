/*
 * Holds client and device details of an account; every field defaults to an empty string, except
 * language and region, which are nullable and default to null.
 */
package com.beltatia.platform.services.authentication

import com.beltatia.platform.api.PlatformBindingApi

@PlatformBindingApi
data class PlayerAccountData(
    val fiu: String = "",
    val bundleId: String = "",
    val platform: String = "",
    val buildNumber: String = "",
    val deviceType: String = "",
    val clientVersion: String = "",
    val language: String? = null,
    val osVersion: String = "",
    val region: String? = null,
)

/*
 * Pairs a typed provider error code with a message. The conversion uses the enum constant's name
 * as the plain string code.
 */
package com.beltatia.platform.core.playerconsent.advertising

data class AdvertisingConsentProviderError(
    val code: AdvertisingConsentProviderErrorCode,
    val message: String,
) {
    fun toAdvertisingConsentError(): AdvertisingConsentError = AdvertisingConsentError(code.name, message)
}

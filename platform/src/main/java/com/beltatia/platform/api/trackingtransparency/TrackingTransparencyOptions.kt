/*
 * Carries consent-popup settings with defaults; askOnInit is declared in the body, so equals,
 * hashCode, toString and copy ignore it.
 */
package com.beltatia.platform.api.trackingtransparency

import com.beltatia.platform.api.PlatformBindingApi

data class TrackingTransparencyOptions @JvmOverloads constructor(
    val autoShowConsentPopup: Boolean = false,
    val customStoryboardName: String? = null
) {
    @Suppress("unused")
    @PlatformBindingApi
    var askOnInit: Boolean = true
}

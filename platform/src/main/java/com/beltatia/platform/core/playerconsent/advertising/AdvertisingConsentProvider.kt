/*
 * Abstracts a consent vendor behind callbacks. requestConsentInfo yields the consent requirement,
 * loadForm and showForm handle the consent form, and showPrivacyOptions shows the privacy options.
 * The consent strings and gdprApplies may be null.
 */
package com.beltatia.platform.core.playerconsent.advertising

import android.app.Activity

/**
 * Vendor-specific consent abstraction.
 */
interface AdvertisingConsentProvider {

    val privacyOptionsRequired: Boolean

    /**
     * Success and failure share this one callback, so the error is nullable.
     */
    fun showPrivacyOptions(activity: Activity, onResult: (AdvertisingConsentProviderError?) -> Unit)

    val tcString: String?

    val acString: String?

    val purposeConsents: String?

    val gdprApplies: Boolean?

    fun loadForm(onCompleted: () -> Unit, onFailed: (AdvertisingConsentProviderError) -> Unit)

    fun requestConsentInfo(activity: Activity, debug: Boolean, onCompleted: (AdvertisingConsentRequirement) -> Unit, onFailed: (AdvertisingConsentProviderError) -> Unit)

    fun reset()

    fun showForm(activity: Activity, onDismissed: (AdvertisingConsentProviderError?) -> Unit)
}

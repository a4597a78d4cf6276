package com.beltatia.platform.api.singular

import com.beltatia.platform.api.Event
import com.beltatia.platform.api.PlatformBindingApi

/**
 * Each overload without attributes forwards a null map. Because the attribute-taking overloads
 * also default attributes to null, a call with only the required arguments matches both
 * signatures, and Kotlin resolves it to the overload that needs no default value, which is the
 * forwarding one. Attribution values are read as non-null strings, and attributionChangedEvent
 * only signals that they should be read again.
 */
interface Singular {
    /** Sends [eventName] without attributes. */
    fun sendEvent(eventName: String) = sendEvent(eventName, null)

    /**
     * Sends [eventName] with [attributes]; a null map means no attributes.
     */
    fun sendEvent(eventName: String, attributes: Map<String, Any>? = null)

    /** Sends a custom revenue event without attributes. */
    fun sendCustomRevenueEvent(
        eventName: String,
        currency: String,
        amount: Double,
    ) = sendCustomRevenueEvent(eventName, currency, amount, null)

    /**
     * Sends a custom revenue event with [attributes]; a null map means no attributes.
     */
    fun sendCustomRevenueEvent(
        eventName: String,
        currency: String,
        amount: Double,
        attributes: Map<String, Any>? = null,
    )

    /**
     * Sets a global property.
     *
     * @param overrideExisting false to leave an existing global property untouched.
     * @return true if the property was set.
     */
    fun setGlobalProperty(
        key: String,
        value: String,
        overrideExisting: Boolean,
    ): Boolean

    /** Removes the global property [key]. */
    fun unsetGlobalProperty(key: String)

    /** Removes all global properties. */
    fun clearGlobalProperties()

    /** The source of the attribution. */
    val attributionSource: String

    /** The campaign of the attribution. */
    val attributionCampaign: String

    /** The creative of the attribution. */
    val attributionCreative: String

    /** The campaign id of the attribution. */
    val attributionCampaignId: String

    /** The campaign name of the attribution. */
    val attributionCampaignName: String

    /** The full attribution data as a string. */
    val attributionData: String

    /**
     * Fired when the attribution changes. It carries no payload — read the new attribution via
     * the `attribution*` properties.
     */
    val attributionChangedEvent: Event<Unit>

    /** The global properties, keyed by name. */
    val globalProperties: Map<String, String>

    /** Testing override that forces the given attribution data. */
    @PlatformBindingApi
    fun forceAttributionData(data: String)

    /** Testing override that sets the individual attribution values directly. */
    @PlatformBindingApi
    fun forceAttributionValues(
        campaign: String,
        creative: String,
        source: String,
    )

    /** Testing override that resets the attribution data. */
    @PlatformBindingApi
    fun resetAttributionData()
}

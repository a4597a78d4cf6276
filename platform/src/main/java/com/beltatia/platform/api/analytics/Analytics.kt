/*
 * Declares the analytics contract: listeners register and unregister, named events carry optional
 * string parameters, and identifiers and bulk upload are set or triggered separately.
 */
package com.beltatia.platform.api.analytics

/** The public analytics API. */
interface Analytics {
    fun addListener(listener: AnalyticsEventListener)

    fun removeListener(listener: AnalyticsEventListener)

    fun sendEvent(name: String, parameters: Map<String, String>? = null, immediate: Boolean = false)

    fun setIdentifier(key: String, value: String)

    fun triggerAllEventsUpload()

    // Java overload conveniences: 1-arg and 2-arg forms.
    fun sendEvent(name: String) = sendEvent(name, null, false)
    /**
     * Both overloads delegate to the three-argument form, so immediate is always false for these
     * callers.
     */
    fun sendEvent(name: String, parameters: Map<String, String>?) = sendEvent(name, parameters, false)
}

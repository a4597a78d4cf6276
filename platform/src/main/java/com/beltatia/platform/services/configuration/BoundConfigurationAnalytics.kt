package com.beltatia.platform.services.configuration

import com.beltatia.platform.api.analytics.Analytics

/**
 * The [ConfigurationAnalytics] that forwards events to a bound [Analytics] service.
 *
 * Until an [Analytics] is bound, a send is logged and dropped.
 */
class BoundConfigurationAnalytics :
    ConfigurationAnalytics {

    /**
     * Volatile so that a bind on one thread is seen by a later send on another thread.
     */
    @Volatile
    private var analytics: Analytics? = null

    override fun bind(analytics: Analytics) {
        this.analytics = analytics
    }

    override fun send(eventName: String, attributes: Map<String, String>) {
        // The field is read once, so the null check and the send use the same instance even if a
        // bind happens in between.
        val resolved = analytics
        if (resolved == null) {
            ConfigurationLog.d(
                "Analytics is not available; dropping the $eventName event."
            )
            return
        }
        resolved.sendEvent(eventName, attributes, false)
    }
}

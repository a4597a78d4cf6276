package com.beltatia.platform.services.analytics

import com.beltatia.platform.api.analytics.Analytics

/** The analytics service as the platform holds it: the public API plus its teardown. */
interface AnalyticsInternal : Analytics {
    fun dispose()
}

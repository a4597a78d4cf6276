package com.beltatia.platform.services.platform.builder.composers

import com.beltatia.platform.services.analytics.AnalyticsInternal
import com.beltatia.platform.services.analytics.IAnalyticsManager

/**
 * The analytics service paired with the engine it runs on.
 *
 * @property service The [AnalyticsInternal] service.
 * @property engine The engine in use, either externally supplied or configured by the composer.
 */
internal data class AnalyticsComposition(
    val service: AnalyticsInternal,
    val engine: IAnalyticsManager,
)

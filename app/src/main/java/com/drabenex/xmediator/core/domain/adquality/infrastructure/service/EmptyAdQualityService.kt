/*
 * Supplies an ad-quality service that does nothing: monitoring yields an EmptyAdQualityAdMonitor,
 * both version strings are empty, and initialization reports success at once without touching the
 * context or configuration.
 */
package com.drabenex.xmediator.core.domain.adquality.infrastructure.service

import android.content.Context
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.adquality.domain.service.AdQualityService
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.weldedor.android.xmediator.core.internal.EmptyAdQualityAdMonitor

internal class EmptyAdQualityService : AdQualityService {

    /**
     * A new monitor is built on each call, and the info argument is ignored.
     */
    override fun monitor(info: AdQualityAdInfo): AdQualityAdMonitor =
        EmptyAdQualityAdMonitor()

    override val adapterVersion: String = ""
    override val sdkVersion: String = ""

    /**
     * Never fails, so callers see a ready service with no setup done.
     */
    override suspend fun initialize(
        context: Context,
        configuration: AdQualityServiceConfiguration
    ): Either<AdapterLoadError, Unit> =
        success(Unit)
}

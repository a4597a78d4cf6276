package adsmanager.core.mediation

import android.content.Context
import kotlin.jvm.functions.Function0

internal interface IAdUnderlayController {
    /**
     * fallbackEdge defaults to null, so callers may pass one edge.
     */
    fun open(context: Context, cumulativeGapPx: Int, edge: Function0, fallbackEdge: Function0? = null)

    fun cancelFallbacks()

    fun close()

    fun scheduleSecondAdStartFallback()

    fun scheduleFirstAdEndFallback()

    fun startCountdown()
}

package adsmanager.core.mediation

import android.content.Context
import dorsavan.ads.hj0

internal interface IAdUnderlayController {
    /**
     * fallbackEdge defaults to null, so callers may pass one edge.
     */
    fun open(context: Context, cumulativeGapPx: Int, edge: hj0, fallbackEdge: hj0? = null)

    fun cancelFallbacks()

    fun close()

    fun scheduleSecondAdStartFallback()

    fun scheduleFirstAdEndFallback()

    fun startCountdown()
}

/*
 * Declares controls for an underlay opened with a pixel gap and edge callbacks, plus fallback
 * scheduling and a countdown.
 */
package adsmanager.core.mediation

import android.content.Context

internal interface IAdUnderlayController {
    fun open(context: Context, cumulativeGapPx: Int, edge: () -> Unit, fallbackEdge: (() -> Unit)? = null)

    fun cancelFallbacks()

    fun close()

    fun scheduleSecondAdStartFallback()

    fun scheduleFirstAdEndFallback()

    fun startCountdown()
}

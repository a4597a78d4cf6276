/*
 * Declares what an age-assurance manager exposes: a player id, a settings screen, an age-signal
 * request that reports its status and two nullable ints through optional callbacks, and age-based
 * queries.
 */
package com.beltatia.ageassurance

import android.content.Context

interface IAgeAssuranceManager {

    val verificationStatus : AgeVerificationStatus

    fun setPlayerId(playerId: String?)

    fun openSettings(context: Context?)

    fun getResolutionStatus(): ResolutionStatus

    fun requestAgeSignals(
        context: Context,
        callback: ((AgeVerificationStatus, Int?, Int?) -> Unit)? = null,
        onResult: ((ResolutionStatus, Throwable?) -> Unit)? = null
    )

    fun getAgeUpper(): Int?

    fun getAgeLower(): Int?

    fun isLimitingAdIdentifier(): Boolean

    fun isChild(): Boolean
}

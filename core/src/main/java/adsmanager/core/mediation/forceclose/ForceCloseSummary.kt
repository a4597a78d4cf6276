/*
 * Carries two flags, shown and clicked, plus a delay counted in whole seconds.
 */
package adsmanager.core.mediation.forceclose

data class ForceCloseSummary(
    val shown: Boolean,
    val clicked: Boolean,
    val delaySeconds: Int,
)

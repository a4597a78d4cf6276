/*
 * Holds a serializable record of an interrupted view with its parameters, runtime id and start
 * time.
 */
package adsmanager.core.internal

import kotlinx.serialization.Serializable

/**
 * When signal and leftForegroundMs are omitted, in constructor calls or in decoded input, they
 * take their defaults.
 */
@Serializable
data class InterruptedView(
    val viewParams: Map<String, String>,
    val runtimeId: String,
    val viewStartMs: Long,
    val signal: String = "FOREGROUND",
    val leftForegroundMs: Long? = null
)

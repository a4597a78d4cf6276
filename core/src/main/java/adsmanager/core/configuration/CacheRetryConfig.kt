/*
 * Serializable retry setting whose foreground backoff reset interval defaults to 60,000 ms.
 */
package adsmanager.core.configuration

import kotlinx.serialization.Serializable

@Serializable
data class CacheRetryConfig(
  val foregroundBackoffResetMs: Long = 60_000L // 1 minute
)

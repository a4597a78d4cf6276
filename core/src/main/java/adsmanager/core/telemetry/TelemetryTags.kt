package adsmanager.core.telemetry

import adsmanager.core.analytics.SdkInitFailureReason
import adsmanager.core.configuration.ConfigSource

/**
 * Closed allowlists for values that reach a telemetry attribute, and the normalisation applied to
 * them. A value outside an allowlist is mapped to [UNKNOWN]; it is never passed through.
 */
internal object TelemetryTags {

    const val UNKNOWN: String = "unknown"

    const val NO_FAILURE: String = "none"

    private const val MAX_KEY_PLUS_VALUE: Int = 200

    val ENVIRONMENTS: Set<String> = setOf("production", "staging", "development")

    val PLATFORMS: Set<String> = setOf("android", "ios")

    val AD_TYPES: Set<String> = setOf("interstitial", "rewardedvideo", "banner")

    val INIT_FAILURE_REASONS: Set<String> = setOf(
        NO_FAILURE,
        SdkInitFailureReason.INVALID_PLAYER_ID.value,
        SdkInitFailureReason.NO_CONFIG_NO_CACHE.value,
        SdkInitFailureReason.CONFIG_DECODE_ERROR.value,
        SdkInitFailureReason.CONFIG_NOT_FOUND.value,
        SdkInitFailureReason.MEDIATION_INIT_FAILED.value,
    )

    val CONFIG_SOURCES: Set<String> = setOf(
        ConfigSource.REMOTE.value,
        ConfigSource.DISK_CACHE.value,
        ConfigSource.DEFAULT.value,
    )

    /**
     * Coerce [value] to a bounded tag. With a null [allowlist] only the format and length are
     * checked.
     */
    fun value(value: String, allowlist: Set<String>? = null): String {
        // Normalisation happens before any check. For example, " Banner Ad " becomes "banner_ad",
        // since spaces inside the value turn into underscores.
        val normalised = value
            .trim()
            .lowercase()
            .replace(Regex("[^a-z0-9_./-]"), "_")
        // A value that is empty after trimming, or longer than 200 characters, becomes UNKNOWN
        // rather than being truncated.
        if (normalised.isEmpty() || normalised.length > MAX_KEY_PLUS_VALUE) return UNKNOWN
        // Membership is tested on the normalised form, so an allowlist entry containing uppercase
        // letters or other characters outside the pattern can never match.
        if (allowlist != null && normalised !in allowlist) return UNKNOWN
        return normalised
    }
}

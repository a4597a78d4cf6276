package adsmanager.core.configuration

import adsmanager.core.api.LogLevel
import adsmanager.core.utils.WildLogger

internal object MediationTestMode {
    private const val UNUSABLE_ADVERTISING_ID = "00000000-0000-0000-0000-000000000000"

    fun apply(config: WildAdsConfig, enabled: Boolean): WildAdsConfig {
        if (!enabled) return config
        WildLogger.INSTANCE.log(
            "[Config] mediation test mode enabled test_ads_only=true revenue=none",
            LogLevel.WARNING,
        )
        // Absent sub-configs stay null; only present ones get testMode set.
        return config.copy(
            apsConfig = config.apsConfig?.copy(testMode = true),
            levelPlayConfig = config.levelPlayConfig?.copy(testMode = true),
            x3mConfig = config.x3mConfig?.copy(testMode = true),
            mediationTestMode = true,
        )
    }

    /**
     * Discovered ids not in existing come first, deduplicated, blanks dropped; existing follows
     * unchanged. Example: existing [a], discovered [b, a, b] gives [b, a].
     */
    fun mergeTestDeviceIds(existing: List<String>, discovered: List<String>): List<String> =
        discovered
            .asSequence()
            .filter { !it.isNullOrBlank() }
            .filter { it != UNUSABLE_ADVERTISING_ID }
            .filterNot { existing.contains(it) }
            .distinct()
            .toList() + existing
}

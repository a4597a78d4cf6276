package com.beltatia.platform.services.identification

import com.beltatia.platform.api.PlatformBindingApi
import dorsavan.ads.pv1

/**
 * Every field has a default, so this builds with no arguments: installs and player null, counts
 * and timestamps zero.
 */
@PlatformBindingApi
data class IdentityStateWire(
    @pv1("firstInstall") val firstInstall: InstallInfoWire? = null,
    @pv1("currentInstall") val currentInstall: InstallInfoWire? = null,
    @pv1("sessionCount") val sessionCount: Long = 0L,
    @pv1("lastSessionStartTimestamp") val lastSessionStartTimestamp: Long = 0L,
    @pv1("currentSessionStartTimestamp") val currentSessionStartTimestamp: Long = 0L,
    @pv1("player") val player: PlayerWire? = null,
)

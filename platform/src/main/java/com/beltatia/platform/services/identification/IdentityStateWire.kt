/*
 * Defines the stored form of the identification state: the first and current install records, a
 * session counter, two session start timestamps and the player. The SerializedName annotations fix
 * each JSON key, so a property can be renamed without changing the format.
 */
package com.beltatia.platform.services.identification

import com.beltatia.platform.api.PlatformBindingApi
import com.google.gson.annotations.SerializedName

@PlatformBindingApi
data class IdentityStateWire(
    @SerializedName("firstInstall") val firstInstall: InstallInfoWire? = null,
    @SerializedName("currentInstall") val currentInstall: InstallInfoWire? = null,
    @SerializedName("sessionCount") val sessionCount: Long = 0L,
    @SerializedName("lastSessionStartTimestamp") val lastSessionStartTimestamp: Long = 0L,
    @SerializedName("currentSessionStartTimestamp") val currentSessionStartTimestamp: Long = 0L,
    @SerializedName("player") val player: PlayerWire? = null,
)

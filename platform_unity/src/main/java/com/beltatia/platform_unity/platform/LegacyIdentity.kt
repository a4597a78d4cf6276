/*
 * Gson-mapped legacy identity holding a player record and a session count.
 */
package com.beltatia.platform_unity.platform

import com.beltatia.platform.services.identification.PlayerWire
import com.google.gson.annotations.SerializedName

/**
 * Player is nullable, so it can be null despite its default.
 */
data class LegacyIdentity(
    @SerializedName("player")
    val player: PlayerWire? = PlayerWire(),
    @SerializedName("sessionCount")
    val sessionCount: Long = 0L,
)

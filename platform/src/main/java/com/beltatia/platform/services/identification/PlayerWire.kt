/*
 * Maps a player between its serialized form and the Player API type: from is used before writing
 * and toPlayer after reading. Having no ban is stored as timestamp 0 on the wire and as null in
 * Player, and the two methods translate between these forms.
 */
package com.beltatia.platform.services.identification

import com.beltatia.platform.api.PlatformBindingApi
import com.beltatia.platform.api.identification.Player
import com.beltatia.platform.api.identification.playerWithName
import com.beltatia.platform.utilities.time.UnixTimeKt.epochMillisFromUnixSeconds
import com.beltatia.platform.utilities.time.UnixTimeKt.unixSecondsFromEpochMillis
import com.google.gson.annotations.SerializedName

@PlatformBindingApi
data class PlayerWire(
    @SerializedName("accountId") val accountId: String? = "",
    @SerializedName("name") val name: String? = "",
    @SerializedName("authenticationToken") val authenticationToken: String? = "",
    @SerializedName("bannedUntil") val bannedUntil: Long = 0L,
    @SerializedName("banReason") val banReason: String? = "",
) {
    /**
     * Null strings become empty strings. For example, bannedUntil 0 gives bannedUntilEpochMillis
     * null. Any other value goes through epochMillisFromUnixSeconds before the Player is built by
     * playerWithName.
     */
    fun toPlayer(): Player = playerWithName(
        accountId = accountId.orEmpty(),
        name = name.orEmpty(),
        authenticationToken = authenticationToken.orEmpty(),
        // A zero timestamp means the player is not banned.
        bannedUntilEpochMillis = if (bannedUntil == 0L) null else epochMillisFromUnixSeconds(bannedUntil),
        banReason = banReason ?: "",
    )

    companion object {
        // A null bannedUntilEpochMillis is written as 0, which toPlayer reads back as null, so a
        // player with no ban still has none after a write and read.
        fun from(player: Player): PlayerWire = PlayerWire(
            accountId = player.accountId,
            name = player.`getName$platform_release`(),
            authenticationToken = player.authenticationToken,
            bannedUntil = player.bannedUntilEpochMillis?.let(::unixSecondsFromEpochMillis) ?: 0L,
            banReason = player.banReason,
        )
    }
}

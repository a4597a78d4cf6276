package com.beltatia.platform.services.identification

import com.beltatia.platform.api.PlatformBindingApi
import com.beltatia.platform.api.identification.Player
import com.beltatia.platform.api.identification.playerWithName
import com.beltatia.platform.utilities.time.epochMillisFromUnixSeconds
import com.beltatia.platform.utilities.time.unixSecondsFromEpochMillis
import dorsavan.ads.pv1

/**
 * String fields default to empty rather than null, yet every field stays nullable, so toPlayer
 * still handles null values.
 */
@PlatformBindingApi
data class PlayerWire(
    @pv1("accountId") val accountId: String? = "",
    @pv1("name") val name: String? = "",
    @pv1("authenticationToken") val authenticationToken: String? = "",
    @pv1("bannedUntil") val bannedUntil: Long = 0L,
    @pv1("banReason") val banReason: String? = "",
) {
    fun toPlayer(): Player = playerWithName(
        accountId = accountId.orEmpty(),
        name = name.orEmpty(),
        authenticationToken = authenticationToken.orEmpty(),
        // A zero timestamp means the player is not banned.
        bannedUntilEpochMillis = if (bannedUntil == 0L) null else epochMillisFromUnixSeconds(bannedUntil),
        banReason = banReason ?: "",
    )

    companion object {
        // A null ban time is written as 0, matching toPlayer, so an unbanned player stays unbanned
        // across a round trip.
        fun from(player: Player): PlayerWire = PlayerWire(
            accountId = player.accountId,
            name = player.name,
            authenticationToken = player.authenticationToken,
            bannedUntil = player.bannedUntilEpochMillis?.let(::unixSecondsFromEpochMillis) ?: 0L,
            banReason = player.banReason,
        )
    }
}

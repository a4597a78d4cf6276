/*
 * Turns a PlayerAccount into a Player, carrying over the id, security token and ban reason, and
 * converting the ban end from Unix seconds to epoch milliseconds.
 */
package com.beltatia.platform.services.authentication

import com.beltatia.platform.api.identification.Player
import com.beltatia.platform.api.identification.playerWithName
import com.beltatia.platform.utilities.time.UnixTimeKt.epochMillisFromUnixSeconds

/**
 * Example: if banLiftUnixSeconds yields 0, bannedUntilEpochMillis is null and the Player carries
 * no ban end.
 */
public fun PlayerAccount.toPlayer(displayName: String = ""): Player = playerWithName(
    accountId = id,
    name = displayName,
    authenticationToken = securityToken,
    // Only a ban that lifts at a positive time is reported.
    bannedUntilEpochMillis = AuthenticationImpl.banLiftUnixSeconds(bannedUntil).takeIf { it > 0L }?.let(::epochMillisFromUnixSeconds),
    banReason = banReason,
)

/*
 * Holds the result of a successful create, authenticate or switch call: status, optional account
 * and origin, with the public player derived from the account once, at construction. Equality,
 * hash and string forms are hand-written over player, status, account and origin, so two instances
 * are equal only when all four match.
 */
package com.beltatia.platform.api.authentication

import com.beltatia.platform.api.identification.Player
import com.beltatia.platform.services.authentication.AuthenticationAnswerOrigin
import com.beltatia.platform.services.authentication.AuthenticationStatus
import com.beltatia.platform.services.authentication.PlayerAccount
import com.beltatia.platform.services.authentication.toPlayer

/**
 * The successful response received after creating, authenticating or switching to an account.
 *
 * @property status The authentication status of the account.
 */
public class AuthenticationSuccess internal constructor(
    internal val status: AuthenticationStatus,
    internal val account: PlayerAccount?,
    internal val origin: AuthenticationAnswerOrigin,
) {
    /**
     * The authenticated [Player], or null when there is no account.
     */
    public val player: Player? = account?.toPlayer()

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AuthenticationSuccess) return false

        if (player != other.player) return false
        if (status != other.status) return false
        if (account != other.account) return false
        if (origin != other.origin) return false
        return true
    }

    public override fun hashCode(): Int {
        // A null player or account contributes 0, and each later field is added after multiplying
        // the running result by 31, so field order affects the hash.
        var result = player?.hashCode() ?: 0
        result = 31 * result + status.hashCode()
        result = 31 * result + (account?.hashCode() ?: 0)
        result = 31 * result + origin.hashCode()
        return result
    }

    /**
     * The output includes the internal account and origin, not only the public player.
     */
    public override fun toString(): String {
        return "AuthenticationSuccess(player=$player, status=$status, account=$account, origin=$origin)"
    }
}

/*
 * Holds one player account as a data class whose every property has a default: empty strings, the
 * shared UNSET date from AccountDateFormat, and an empty PlayerAccountData, so it can be built
 * with no arguments.
 */
package com.beltatia.platform.services.authentication

import com.beltatia.platform.api.PlatformBindingApi
import java.util.Date

/**
 * The player account. [securityToken] is masked in [toString] so it is never printed.
 */
@PlatformBindingApi
data class PlayerAccount(
    val tenantId: String = "",
    val id: String = "",
    /** Session credential; masked in [toString]. */
    val securityToken: String = "",
    val bannedUntil: Date = AccountDateFormat.INSTANCE.getUNSET(),
    val banReason: String = "",
    val lastLogin: Date = AccountDateFormat.INSTANCE.getUNSET(),
    val createdAt: Date = AccountDateFormat.INSTANCE.getUNSET(),
    val updatedAt: Date = AccountDateFormat.INSTANCE.getUNSET(),
    val accountData: PlayerAccountData = PlayerAccountData(),
) {
    /**
     * An empty token prints as empty and any other token as three asterisks, so the output shows
     * only whether a token is set; accountData prints through its own toString.
     */
    override fun toString(): String =
        "PlayerAccount(tenantId=$tenantId, id=$id, " +
            "securityToken=${if (securityToken.isEmpty()) "" else "***"}, " +
            "bannedUntil=$bannedUntil, banReason=$banReason, lastLogin=$lastLogin, " +
            "createdAt=$createdAt, updatedAt=$updatedAt, accountData=$accountData)"
}

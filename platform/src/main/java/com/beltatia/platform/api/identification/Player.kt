/*
 * Builds a Player from the account, token and ban details, then sets its name before returning it.
 */
package com.beltatia.platform.api.identification

/** Creates a [Player] and sets its name. */
fun playerWithName(
    accountId: String = "",
    name: String,
    authenticationToken: String = "",
    bannedUntilEpochMillis: Long? = null,
    banReason: String = ""
) = Player(accountId, authenticationToken, bannedUntilEpochMillis, banReason).apply {
    // This runs inside apply, so the returned Player already carries the name.
    this.`setName$platform_release`(name)
}

package com.beltatia.platform.api.identification

/** Creates a [Player] and sets its name. */
fun playerWithName(
    id: String = "",
    name: String,
    alias: String = "",
    timestamp: Long? = null,
    region: String = ""
) = Player(id, alias, timestamp, region).apply {
    // Player's constructor takes no name, so the name is assigned after construction.
    this.`setName$platform_release`(name)
}

package adsmanager.core.internal

import adsmanager.core.configuration.BidFloorConfig

/** The bid floor config of one ad type, and whether a local override replaced the remote one. */
data class BidFloorEntry(@JvmField val config: BidFloorConfig, @JvmField val overridden: Boolean)

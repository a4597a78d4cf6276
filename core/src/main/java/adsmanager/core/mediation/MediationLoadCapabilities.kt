package adsmanager.core.mediation

import adsmanager.core.configuration.CacheStrategy

/**
 * Declares which cache strategies an adapter supports and whether it
 * retries loads internally.
 */
data class MediationLoadCapabilities(
    val supportedStrategies: Set<CacheStrategy> =
        setOf(CacheStrategy.SERIAL, CacheStrategy.PARALLEL, CacheStrategy.HYBRID),
    /**
     * True when the adapter retries the same provider internally before
     * reporting a miss. Defaults to false.
     */
    val managesInternalRetry: Boolean = false,
)

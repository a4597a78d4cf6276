/*
 * Holds the backend flags and region allowlist, and its toString lists the regions comma-joined
 * inside brackets.
 */
package com.beltatia.ageassurance

/**
 * Configuration fetched from backend
 */
data class AgeAssuranceConfig(
    val forceAdIdSwap: Boolean,
    val skipAgeCheck: Boolean,
    val regionAllowlist: List<Region>
) {
    override fun toString(): String =
        "AgeAssuranceConfig(forceAdIdSwap=$forceAdIdSwap, skipAgeCheck=$skipAgeCheck, " +
            "regionAllowlist=[${regionAllowlist.joinToString(",")}])"
}

package com.beltatia.ageassurance

/**
 * Snapshot of age signals state.
 */
data class AgeSignalsSnapshot(
    val resolutionStatus: ResolutionStatus,
    val verificationStatus: AgeVerificationStatus?,
    val ageLower: Int?,
    val ageUpper: Int?,
)

package adsmanager.core.mediation.aps

import adsmanager.core.api.AdType

/**
 * Declarative bid request: everything a loader needs to request one APS bid.
 */
data class ApsBidRequest(
    val adType: AdType,
    val slotUuid: String,
    val width: Int,
    val height: Int,
    val isVideo: Boolean,
    val network: ApsNetwork,
)

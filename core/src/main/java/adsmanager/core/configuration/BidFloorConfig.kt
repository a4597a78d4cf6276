package adsmanager.core.configuration

import kotlinx.serialization.Serializable

/**
 * Only enabled lacks a default, so decoding fails when it is missing; every other field falls back
 * to its default when absent from the serialized config.
 */
@Serializable
data class BidFloorConfig @JvmOverloads constructor(
    val enabled: Boolean,
    /**
     * Mechanism that defines how eCPM will be calculated
     */
    val baseEcpmCalculation: BaseEcpmCalculation = BaseEcpmCalculation.AUTO,
    /**
     * Algorithm for bid floor calculation
     */
    val algorithm: BidFloorAlgorithm = BidFloorAlgorithm.DYNAMIC,
    /**
     * Configuration for DYNAMIC algorithm
     */
    val dynamicBidFloorConfig: DynamicBidFloorConfig = DynamicBidFloorConfig(),
    /**
     * Configuration for Corridors algorithm
     */
    val corridorsBidFloorConfig: CorridorsBidFloorConfig = CorridorsBidFloorConfig(),
    val allowZeroBidFloor: Boolean = true,
    val ecpmUserFloorConfig: EcpmUserFloorConfig = EcpmUserFloorConfig(),
    val preserveBidFloorOnConnectionError: Boolean = false,
    val defaultBaseEcpmConfig: DefaultBaseEcpmConfig = DefaultBaseEcpmConfig(),
)

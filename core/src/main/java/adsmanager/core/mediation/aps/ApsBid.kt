package adsmanager.core.mediation.aps

/**
 * Immutable result of one Amazon bid request.
 */
data class ApsBid(
    val slotUuid: String,
    val format: ApsFormat,
    val isSuccess: Boolean,
    /** Opaque bid response. */
    val response: Any? = null,
    /** Opaque bid error. */
    val error: Any? = null,
    /** Human-readable error description. */
    val errorDescription: String? = null,
    val displayCustomParams: Map<String, List<String>> = emptyMap(),
    val videoCustomParams: Map<String, String> = emptyMap(),
    val pricePoint: String? = null,
    val mediationHints: Map<String, String> = emptyMap(),
    val amznSlots: String? = null,
)

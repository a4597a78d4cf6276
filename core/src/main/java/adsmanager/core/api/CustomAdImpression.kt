/*
 * Describes an ad impression from a named source. Only source is required, revenue defaults to
 * null, and currency defaults to USD.
 */
package adsmanager.core.api

data class CustomAdImpression(
    val source: String,
    val adType: String = "",
    val placement: String = "",
    val providerPlacementId: String = "",
    val isRtb: Boolean = false,
    val revenue: Double? = null,
    val currency: String = DEFAULT_CURRENCY,
    val params: Map<String, String> = emptyMap(),
) {
    companion object {
        const val DEFAULT_CURRENCY = "USD"
    }
}

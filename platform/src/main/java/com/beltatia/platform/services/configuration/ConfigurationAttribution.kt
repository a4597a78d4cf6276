package com.beltatia.platform.services.configuration

import com.beltatia.platform.api.PlatformBindingApi

/**
 * Attribution data for the Configuration service.
 *
 * The explicit NONE state keeps the absence of attribution distinct from a present but empty provider.
 */
@PlatformBindingApi
data class ConfigurationAttribution(
    /** True when an attribution provider supplied data. False is the NONE state. */
    val hasProvider: Boolean = false,
    /** The install network. */
    val installNetwork: String = "",
    /** The install campaign name. */
    val installCampaignName: String = "",
    /** The install campaign id. */
    val installCampaignId: String = "",
    /** The Singular source. */
    val singularSource: String = "",
    /** The Singular campaign name. */
    val singularCampaignName: String = "",
    /** The Singular campaign id. */
    val singularCampaignId: String = "",
    /** The Singular creative. */
    val singularCreative: String = "",
) {
    /**
     * Data-class equality makes any instance built with all defaults equal to NONE. hasProvider
     * set to true with empty strings is the present-but-empty case.
     */
    companion object {
        /** The state with no attribution provider. */
        val NONE: ConfigurationAttribution = ConfigurationAttribution()
    }
}

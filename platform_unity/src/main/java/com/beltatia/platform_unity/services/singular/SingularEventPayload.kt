package com.beltatia.platform_unity.services.singular

import dorsavan.ads.Attributes
import dorsavan.ads.JsonName

/**
 * Raw JSON payload for custom event.
 */
data class SingularEventPayload(
    @JsonName("name") val name: String? = null,
    @JsonName("attributes") val attributes: Attributes? = null,
)

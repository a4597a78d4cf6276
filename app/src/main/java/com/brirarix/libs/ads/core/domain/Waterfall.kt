/*
 * Describes an ordered list of waterfall definitions together with its segment, ad type, optional
 * tracking id and fallback flag.
 */
package com.brirarix.libs.ads.core.domain

import com.brirarix.libs.ads.core.domain.configuration.Segment
import com.brirarix.libs.ads.core.domain.events.WaterfallType

interface Waterfall {
    val definitions: List<WaterfallDefinition>
    val size: Int
    val isEmpty: Boolean
    val segment: Segment
    val adType: AdType
    val trackingId: String?
    val isFallback: Boolean

    fun indexOf(
        waterfallDefinition: WaterfallDefinition
    ): Int

    /**
     * The type comes from isFallback alone, so two waterfalls with the same flag report the same
     * type.
     */
    fun waterfallType(): WaterfallType = WaterfallType.from(isFallback)
}

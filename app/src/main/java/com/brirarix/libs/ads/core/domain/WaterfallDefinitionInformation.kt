/*
 * Captures one waterfall definition together with its waterfall's context, its position, the
 * waterfall size, the fallback flag, the tracking id and the segment, in a single value.
 */
package com.brirarix.libs.ads.core.domain

import com.brirarix.libs.ads.core.domain.configuration.Segment

data class WaterfallDefinitionInformation(
        val definition: WaterfallDefinition,
        val isFallback: Boolean,
        val waterfallPosition: Int,
        val waterfallSize: Int,
        val trackingId: String?,
        val segment: Segment
) {
    companion object Factory {
        /**
         * Takes the position from cacheableWaterfall.indexOf rather than from any position the
         * definition itself carries. The other fields are copied from the waterfall as they are at
         * call time.
         */
        fun buildWith(
                cacheableWaterfall: CacheableWaterfall,
                waterfallDefinition: WaterfallDefinition
        ) = WaterfallDefinitionInformation(
                definition = waterfallDefinition,
                isFallback = cacheableWaterfall.isFallback,
                waterfallPosition = cacheableWaterfall.indexOf(waterfallDefinition),
                waterfallSize = cacheableWaterfall.size,
                trackingId = cacheableWaterfall.trackingId,
                segment = cacheableWaterfall.segment
        )
    }
}

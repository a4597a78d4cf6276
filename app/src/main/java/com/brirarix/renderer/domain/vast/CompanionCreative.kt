/*
 * Holds a companion ad's resource URL, its tracking events and its click-through, and exposes the
 * click-through's value as companionClick.
 */
package com.brirarix.renderer.domain.vast

import com.brirarix.renderer.domain.vast.model.CompanionClickThrough
import com.brirarix.renderer.domain.vast.model.Tracking

data class CompanionCreative(
    val url: String,
    val tracking: List<Tracking>? = null,
    val clickThrough: CompanionClickThrough? = null
) {
    val companionClick: String? = clickThrough?.value
}

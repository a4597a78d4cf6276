/*
 * Turns a list of parsed VAST documents into the video and companion creatives the renderer uses.
 * toVideoCreative needs a linear creative with a media file and throws RuntimeException when one
 * is missing, while toCompanionCreativeOrNull returns null instead. Both walk the list in order
 * and stop at the first VAST that has the relevant container, even if its creatives lack the
 * wanted element.
 */
package com.brirarix.renderer.domain.vast

import com.brirarix.renderer.domain.vast.model.Companion
import com.brirarix.renderer.domain.vast.model.Creative
import com.brirarix.renderer.domain.vast.model.Inline
import com.brirarix.renderer.domain.vast.model.Linear
import com.brirarix.renderer.domain.vast.model.MediaFile
import com.brirarix.renderer.domain.vast.model.Vast

import java.text.SimpleDateFormat

object VastListExtension {

    fun List<Vast>.toVideoCreative(): VideoCreative {
        val linear = this.findLinear()
            ?: throw RuntimeException("Video linear creative not found on VAST")

        val mediaFiles = linear.mediaFiles ?: throw RuntimeException("Video media file creative not found on VAST")
        val mediaFile = findBestMediaFile(mediaFiles) ?: throw RuntimeException("Video media file creative not found on VAST")
        val videoUrl = mediaFile.value ?: throw RuntimeException("Video media file creative not found on VAST")
        val tracking = linear.trackingEvents
        // The impression is read from the first VAST only, whichever VAST supplied the linear
        // creative.
        val impression = this[0].ad?.inline?.impression
        val videoClicks = linear.videoClicks
        val simpleDateFormat = SimpleDateFormat("HH:mm:ss")
        // A duration in HH:mm:ss is reduced to whole seconds; for example, 00:01:30 gives 0*3600 +
        // 1*60 + 30 = 90.
        val duration = simpleDateFormat.parse(linear.duration.value).let { it.hours * 3600 + it.minutes * 60 + it.seconds }
        // The skip offset uses the same conversion and stays null when the VAST gives none.
        val skipOff = linear.skipOffset?.let { simpleDateFormat.parse(it)?.let { d -> d.hours * 3600 + d.minutes * 60 + d.seconds } }

        return VideoCreative(videoUrl, duration, skipOff, tracking, impression, videoClicks)
    }

    fun List<Vast>.toCompanionCreativeOrNull(): CompanionCreative? {
        val companionFile = findCompanionFile() ?: return null
        // A companion without a static resource value yields no creative.
        val resource = companionFile.staticResource?.value ?: return null
        val tracking = companionFile.trackingEvents
        val clickThrough = companionFile.companionClickThrough

        return CompanionCreative(resource, tracking, clickThrough)
    }

    // Only the first VAST with an inline ad is searched for a linear creative
    private fun List<Vast>.findLinear(): Linear? {
        this.forEach { vast ->
            val creatives = vast.ad?.inline ?: return@forEach
            return creatives.findLinear()
        }
        return null
    }

    /**
     * Returns the linear of the first creative that has one, in list order.
     */
    private fun Inline.findLinear(): Linear? {
        this.creatives.orEmpty().forEach { creative ->
            if (creative.linear != null) {
                return creative.linear
            }
        }
        return null
    }

    // Takes the first media file; throws if the list is empty
    private fun findBestMediaFile(mediaFiles: List<MediaFile>): MediaFile? = mediaFiles.first()

    // Wrapper creatives take precedence over inline creatives of the same VAST
    private fun List<Vast>.findCompanionFile(): Companion? {
        this.forEach { vast ->
            val creativesOnWrapper = vast.ad?.wrapper?.creatives
            if (creativesOnWrapper != null) {
                return creativesOnWrapper.findCompanion()
            }
            val creativesOnInline = vast.ad?.inline?.creatives
            if (creativesOnInline != null) {
                return creativesOnInline.findCompanion()
            }
        }

        return null
    }

    private fun List<Creative>.findCompanion(): Companion? {
        // The first creative with a companionAds list decides the result; if that list is empty
        // the result is null, and later creatives are not checked.
        this.forEach { creative ->
            creative.companionAds?.let { return it.firstOrNull() }
        }
        return null
    }
}

/*
 * Initialization passes the config's app key and its test, logging and geolocation flags to
 * AdRegistration. A bid load picks an Amazon ad size and a reporting format from the request,
 * sends one DTBAdRequest with that size, and turns the SDK's success or failure callback into an
 * ApsBid for the caller.
 */
package adsmanager.core.mediation.aps

import adsmanager.core.api.AdType
import adsmanager.core.configuration.ApsConfig
import android.content.Context
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize

/**
 * The APS bid loader that [ApsSupport] finds through ServiceLoader: it registers the app key with
 * the Amazon SDK and turns each [ApsBidRequest] into one Amazon bid request.
 */
class AmazonApsBidLoader : IApsBidLoader {
    override fun initialize(context: Context, apsConfig: ApsConfig) {
        AdRegistration.getInstance(apsConfig.appKey, context)
        AdRegistration.enableTesting(apsConfig.testMode)
        AdRegistration.enableLogging(apsConfig.loggingMode)
        AdRegistration.useGeoLocation(apsConfig.useGeoLocation)
    }

    override fun loadBid(apsBidRequest: ApsBidRequest, callback: (ApsBid) -> Unit) {
        val slot = apsBidRequest.slotUuid
        // Video is checked before ad type: a video request gets a DTBVideo size at its width and
        // height, a non-video interstitial gets the full-screen interstitial size, and anything
        // else a plain width-by-height size.
        val size = when {
            apsBidRequest.isVideo -> DTBAdSize.DTBVideo(apsBidRequest.width, apsBidRequest.height, slot)
            apsBidRequest.adType == AdType.INTERSTITIAL -> DTBAdSize.DTBInterstitialAdSize(slot)
            else -> DTBAdSize(apsBidRequest.width, apsBidRequest.height, slot)
        }
        val format = when (apsBidRequest.adType) {
            // Banners 728 wide or wider count as leaderboards, so 728x90 gives LEADERBOARD and
            // 320x50 gives BANNER.
            AdType.BANNER -> if (apsBidRequest.width >= 728) ApsFormat.LEADERBOARD else ApsFormat.BANNER
            AdType.INTERSTITIAL -> ApsFormat.INTERSTITIAL
            AdType.REWARDED -> ApsFormat.REWARDED_VIDEO
        }
        val request = DTBAdRequest()
        request.setSizes(size)
        request.loadAd(object : DTBAdCallback {
            override fun onSuccess(response: DTBAdResponse) {
                callback(
                    ApsBid(
                        slotUuid = slot,
                        format = format,
                        isSuccess = true,
                        response = response,
                        displayCustomParams = response.defaultDisplayAdsRequestCustomParams,
                        pricePoint = response.getPricePoints(size),
                        amznSlots = response.amznSlots,
                    ),
                )
            }

            // A failure still carries the slot and format, so the caller can tell which request
            // failed; the description is the error code, a colon, then the message.
            override fun onFailure(error: AdError) {
                callback(
                    ApsBid(
                        slotUuid = slot,
                        format = format,
                        isSuccess = false,
                        error = error,
                        errorDescription = "${error.code}: ${error.message}",
                    ),
                )
            }
        })
    }
}

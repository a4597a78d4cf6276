// Stand-in for the XMediator SDK's API (an AAR, under the package names this build uses): the ad network is not rebuilt.
// The SDK entry point: it keeps the app id and the tracked events the app passes, and serves the
// shared interstitial, rewarded and banner managers.
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitSettings

object XMediatorAds {
    @Volatile var appId: String? = null
        private set
    private val interstitial = InterstitialAds()
    private val rewarded = RewardedAds()
    private val banner = BannerAds()
    private val eventTracker = EventTracker()

    fun startWith(activity: Activity, appId: String, initSettings: InitSettings, completion: () -> Unit) {
        banner.context = activity.applicationContext
        Handler(Looper.getMainLooper()).post {
            this.appId = appId
            completion()
        }
    }

    fun setConsentInformation(consentInformation: ConsentInformation) {
    }

    fun getInterstitial(): InterstitialAds = interstitial

    fun getRewarded(): RewardedAds = rewarded

    fun getBanner(): BannerAds = banner

    fun getEventTracker(): EventTracker = eventTracker

    class EventTracker {
        val tracked: MutableList<AppEvent> = java.util.Collections.synchronizedList(ArrayList())

        fun track(event: AppEvent) {
            tracked.add(event)
        }
    }
}

// Stand-in for the XMediator SDK's API (an AAR, under the package names this build uses): the ad network is not rebuilt.
// The full-screen managers: a placement loads on the main thread and fills at 1.0 eCPM unless its
// id is empty; a show reports showed, the impression, the reward (rewarded) and the dismissal.
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

abstract class FullScreenAds<L : FullScreenAds.BaseListener> internal constructor() {
    interface BaseListener {
        fun onLoaded(placementId: String, loadResult: LoadResult) {}
        fun onFailedToLoad(placementId: String, loadError: LoadError) {}
        fun onShowed(placementId: String) {}
        fun onFailedToShow(placementId: String, showError: ShowError) {}
        fun onImpression(placementId: String, impressionData: ImpressionData) {}
        fun onClicked(placementId: String) {}
        fun onDismissed(placementId: String) {}
    }

    private val main = Handler(Looper.getMainLooper())
    protected val listeners = CopyOnWriteArrayList<L>()
    private val loaded = ConcurrentHashMap<String, LoadResult.Success>()

    fun addListener(listener: L) {
        listeners.add(listener)
    }

    fun load(placementId: String) {
        main.post {
            if (placementId.isEmpty()) {
                listeners.forEach { it.onFailedToLoad(placementId, LoadError("No fill")) }
                return@post
            }
            val result = LoadResult.Success("xmediator", 1.0, UUID.randomUUID().toString().take(8), "XMediator")
            loaded[placementId] = result
            listeners.forEach { it.onLoaded(placementId, result) }
        }
    }

    fun isReady(placementId: String): Boolean = loaded.containsKey(placementId)

    /**
     * activity is ignored and nothing is displayed, so the dismissal follows at once in the same
     * post, unlike the real SDK, which presents the ad in that activity and reports the dismissal
     * only after the user closes it.
     */
    fun show(placementId: String, activity: Activity) {
        val ad = loaded.remove(placementId)
        main.post {
            if (ad == null) {
                listeners.forEach { it.onFailedToShow(placementId, ShowError("No ad loaded for $placementId")) }
                return@post
            }
            val impression = ImpressionData(placementId, ad.adNetwork, ad.creativeId, ad.ecpm / 1000, null, ad.mediation)
            listeners.forEach { it.onShowed(placementId) }
            listeners.forEach { it.onImpression(placementId, impression) }
            reward(placementId)
            listeners.forEach { it.onDismissed(placementId) }
        }
    }

    protected open fun reward(placementId: String) {}
}

class InterstitialAds internal constructor() : FullScreenAds<InterstitialAds.Listener>() {
    interface Listener : BaseListener
}

class RewardedAds internal constructor() : FullScreenAds<RewardedAds.Listener>() {
    interface Listener : BaseListener {
        fun onEarnedReward(placementId: String) {}
    }

    override fun reward(placementId: String) {
        listeners.forEach { it.onEarnedReward(placementId) }
    }
}

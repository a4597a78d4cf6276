// Stand-in for the XMediator SDK's API (an AAR, under the package names this build uses): the ad network is not rebuilt.
// The banner manager: create loads the placement on the main thread, then its view is served; the
// impression is reported once the view is shown.
package com.weldedor.android.xmediator.core.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class BannerAds internal constructor() {
    interface Listener {
        fun onLoaded(placementId: String, result: LoadResult) {}
        fun onFailedToLoad(placementId: String, loadError: LoadError) {}
        fun onImpression(placementId: String, impressionData: ImpressionData) {}
        fun onClicked(placementId: String) {}
    }

    internal var context: Context? = null
    private val main = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<Listener>()
    private val views = ConcurrentHashMap<String, View>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * size is ignored and the served view is an empty FrameLayout with no ad content, unlike the
     * real SDK, which loads a banner creative of the requested size.
     */
    fun create(placementId: String, size: Banner.Size) {
        main.post {
            val ctx = context
            if (placementId.isEmpty() || ctx == null) {
                listeners.forEach { it.onFailedToLoad(placementId, LoadError("No fill")) }
                return@post
            }
            val result = LoadResult.Success("xmediator", 1.0, UUID.randomUUID().toString().take(8), "XMediator")
            val impression = ImpressionData(placementId, result.adNetwork, result.creativeId, result.ecpm / 1000, null, result.mediation)
            views[placementId] = object : FrameLayout(ctx) {
                private var reported = false

                override fun onVisibilityChanged(changedView: View, visibility: Int) {
                    super.onVisibilityChanged(changedView, visibility)
                    if (isShown && !reported) {
                        reported = true
                        listeners.forEach { it.onImpression(placementId, impression) }
                    }
                }
            }
            listeners.forEach { it.onLoaded(placementId, result) }
        }
    }

    fun getView(placementId: String): View? = views[placementId]
}

package adsmanager.core

import adsmanager.core.analytics.DebugAnalyticsEvent
import adsmanager.core.analytics.DebugAnalyticsEventStore
import android.app.Activity
import android.os.Looper
import localservers.AdsConfigurationServer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** The local ads configuration API, the SDK pointed at it, and waits that keep the main looper running. */
internal object AdsTestSupport {
    val playerId: String = UUID.randomUUID().toString()

    fun startConfigServer(adsSdkJson: String?): AdsConfigurationServer {
        val server = AdsConfigurationServer.start()
        if (adsSdkJson != null) server.serve("ads-sdk", adsSdkJson)
        System.setProperty("ads.configuration.url", server.url())
        DebugAnalyticsEventStore.getShared().clearEvents()
        return server
    }

    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Runs the main looper until the condition holds or the time is up. */
    fun await(timeoutMs: Long = 10_000L, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("condition not met in ${timeoutMs}ms", condition())
    }

    /** Initializes the SDK as the game does and waits for its completion. */
    fun initialize(manager: WildlifeAdsManager, activity: Activity, playerId: String = this.playerId) {
        var done = false
        manager.initialize("test-game", "development", playerId, activity, null, onComplete = { done = true })
        await { done }
    }

    fun events(name: String): List<DebugAnalyticsEvent> =
        DebugAnalyticsEventStore.getShared().events.filter { it.eventName == name }
}

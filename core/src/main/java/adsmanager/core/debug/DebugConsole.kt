package adsmanager.core.debug

import adsmanager.core.WildlifeAdsManager
import adsmanager.core.analytics.DebugAnalyticsEvent
import adsmanager.core.analytics.DebugAnalyticsEventStore
import adsmanager.core.api.AdType
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The debug console that showDebugView opens (registered for ServiceLoader in
 * META-INF/services): the SDK's state, then one line per debug tool.
 */
class DebugConsole : DebugUiLauncher {
    override fun show(activity: Activity, manager: WildlifeAdsManager) {
        val hooks = SdkDebugHooks.INSTANCE
        val prefs = DebugPreferences.INSTANCE
        val tools = listOf<Pair<String, () -> Unit>>(
            "Load monitor" to { LoadMonitorPanel.INSTANCE.toggle(manager) },
            "Analytics events" to { showEvents(activity) },
            "Load all ad units" to { runCatching { loadAllAdUnits(manager) } },
            "Force config error: ${onOff(hooks.forceConfigError)}" to { hooks.forceConfigError = !hooks.forceConfigError },
            "Force mediation error: ${onOff(hooks.forceMediationError)}" to { hooks.forceMediationError = !hooks.forceMediationError },
            "Forced test mode: ${onOff(prefs.isForcedTestMode(activity))}" to { prefs.setForcedTestMode(activity, !prefs.isForcedTestMode(activity)) },
            "Force degraded config" to { manager.debugForceDegraded() },
            "Trigger config recovery" to { manager.debugTriggerRecovery() },
            "Clear user consent" to { manager.debugClearUserConsent() },
        )
        val state = manager.debugSnapshot()
        val title = TextView(activity).apply {
            setPadding(32, 24, 32, 8)
            text = listOf(
                "mediation ${state.mediation} (${manager.getLoadBehavior()})",
                "initialized ${state.initialized}, initializing ${state.initializing}",
                "config ${state.configSource}${if (state.degraded) ", degraded" else ""}",
                "player ${state.playerId}",
                "interstitial ready ${state.interstitialReady}, rewarded ready ${state.rewardedReady}",
                "showing an ad ${state.showingFullScreenAd}, consent ${state.userConsent}",
            ).joinToString("\n")
        }
        AlertDialog.Builder(activity)
            .setCustomTitle(title)
            .setItems(tools.map { it.first }.toTypedArray()) { _, which -> tools[which].second() }
            .show()
    }

    // The console reads the SDK's state each time it is shown.
    override fun onSdkInitialized(manager: WildlifeAdsManager) {}

    private fun loadAllAdUnits(manager: WildlifeAdsManager) {
        manager.getInterstitialAdUnitIds().forEach { manager.debugLoadAdUnit(it, AdType.INTERSTITIAL) }
        manager.getRewardedAdUnitIds().forEach { manager.debugLoadAdUnit(it, AdType.REWARDED) }
    }

    /** The recorded analytics events, newest first; a tap opens the event's details. */
    private fun showEvents(activity: Activity) {
        val events = DebugAnalyticsEventStore.getShared().events
        val time = SimpleDateFormat("HH:mm:ss", Locale.US)
        AlertDialog.Builder(activity)
            .setTitle("Analytics events (${events.size})")
            .setItems(events.map { "${time.format(it.timestamp)}  ${it.eventName}" }.toTypedArray()) { _, which ->
                activity.startActivity(detailsIntent(activity, events[which]))
            }
            .show()
    }

    companion object {
        /** The intent of AnalyticsEventDetailsActivity for one event, with the extras it reads. */
        fun detailsIntent(context: Context, event: DebugAnalyticsEvent): Intent =
            Intent(context, AnalyticsEventDetailsActivity::class.java)
                .putExtra("event_name", event.eventName)
                .putExtra("event_timestamp", event.timestamp.time)
                .putExtra("parameter_count", event.parameters.size)
                .putExtra("cache_attempt_id", event.cacheAttemptId)
                .putExtra("parameters", Bundle().apply { event.parameters.forEach { (k, v) -> putString(k, v.toString()) } })

        private fun onOff(on: Boolean) = if (on) "on" else "off"
    }
}

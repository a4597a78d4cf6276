/*
 * Adapts the AnalyticsEngine interface onto whatever IAnalyticsManager managerSource returns at
 * call time, so a manager set up after this engine is built is still reached. Each of onEvent,
 * setHeaderModifier and triggerAllEventsUpload reads the manager once, and when it is null logs a
 * warning and returns without sending anything. Session count and first-session state skip the
 * manager and come from LegacyTopazInfoRetriever using the application context.
 */
package com.beltatia.platform.services.analytics

import android.content.Context

import com.beltatia.platform.services.analytics.topaz.LegacyTopazInfoRetriever

/**
 * [AnalyticsEngine] that forwards to the current [IAnalyticsManager] and logs a warning,
 * dropping the call, while no manager is available.
 */
class AnalyticsManagerEngine @JvmOverloads constructor(
    // Kept as `applicationContext`.
    context: Context,
    // Resolves the live analytics manager. Defaults to the static instance.
    private val managerSource: () -> IAnalyticsManager? = { AnalyticsManager.instance },
) : AnalyticsEngine {
    private val applicationContext: Context = context.applicationContext

    // Calls managerSource on every read, so the value is never cached and can change between
    // calls.
    private val manager: IAnalyticsManager?
        get() = managerSource()

    override fun getNumSessions(): Int =
        LegacyTopazInfoRetriever.getSessionCount(applicationContext).toInt()

    override fun isFirstSession(): Boolean =
        LegacyTopazInfoRetriever.legacyIsFirstRun(applicationContext)

    // Nothing to tear down here.
    override fun dispose() {}

    override fun onEvent(
        name: String,
        params: Map<String, String>,
        once: Boolean,
    ) {
        // Reading into a local makes the null check and the call below use the same manager, even
        // if the source changes in between.
        val activeManager = manager
        if (activeManager == null) {
            AnalyticsLog.w("Analytics is not configured. It drops the event '$name'.")
            return
        }
        // once picks sendEventOnce over sendEvent, and params pass through unchanged either way.
        if (once) {
            activeManager.sendEventOnce(name, params)
        } else {
            activeManager.sendEvent(name, params)
        }
    }

    override fun setHeaderModifier(
        key: String,
        value: String,
    ) {
        val activeManager = manager
        if (activeManager == null) {
            AnalyticsLog.w("Analytics is not configured. It drops the identifier '$key'.")
            return
        }
        activeManager.addHeaderModifier(key, value)
    }

    override fun triggerAllEventsUpload() {
        val activeManager = manager
        if (activeManager == null) {
            AnalyticsLog.w("Analytics is not configured. It skips the upload.")
            return
        }
        activeManager.triggerAllEventsUpload()
    }
}

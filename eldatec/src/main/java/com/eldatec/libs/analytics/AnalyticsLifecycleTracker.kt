/*
 * Forwards pause and resume of one activity to the analytics manager as session end and start,
 * each paired with a background or foreground event. The callbacks arrive on the main thread, but
 * the work is handed to an executor. The default executor has one thread, so a pause and the next
 * resume are processed in the order they arrived.
 */
package com.eldatec.libs.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.eldatec.libs.core.Logger
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Opens and closes the analytics session when the tracked activity is resumed and paused.
 */
class AnalyticsLifecycleTracker(
    private val analyticsManager: AnalyticsManager,
    private val trackedActivity: Activity,
    private val backgroundThreadExecutor: Executor = Executors.newSingleThreadExecutor { runnable -> Thread(runnable, "AnalyticsLifecycleTrackerExecutor") }
) : Application.ActivityLifecycleCallbacks {
    private val applicationContext: Context

    init {
        applicationContext = trackedActivity.applicationContext
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {
        // On pause, the background event is sent before the session is closed, so it goes straight
        // to the providers instead of being queued for the next session.
        if (activity == trackedActivity) backgroundThreadExecutor.execute {
            Logger.log(
                this,
                "`onActivityPaused()` called - closing session"
            )
            analyticsManager.sendEvent("catalog.libs.analytics.AppEnteredBackground")
            analyticsManager.endSession(applicationContext)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity == trackedActivity) backgroundThreadExecutor.execute {
            Logger.log(
                this,
                "`onActivityResumed()` called - opening session"
            )
            // On resume the order is reversed. The session opens first, which also replays queued
            // events, and only then is the foreground event sent.
            analyticsManager.startSession(applicationContext)
            analyticsManager.sendEvent("catalog.libs.analytics.AppEnteredForeground")
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {

    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
}

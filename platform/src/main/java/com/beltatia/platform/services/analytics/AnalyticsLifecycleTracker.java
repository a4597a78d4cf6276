/*
 * Turns process-wide foreground and background transitions into analytics session starts and ends.
 * register attaches the tracker to ProcessLifecycleOwner. onStateChanged reacts only to ON_START
 * and ON_STOP and hands the work to the executor, where the manager opens or closes the session
 * and sends a matching event. unregister detaches the tracker again.
 */
package com.beltatia.platform.services.analytics;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.eldatec.libs.core.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AnalyticsLifecycleTracker implements LifecycleEventObserver {
    private final AnalyticsManager analyticsManager;

    private final Context applicationContext;

    private final Executor backgroundThreadExecutor;

    public AnalyticsLifecycleTracker(AnalyticsManager analyticsManager, Context applicationContext, Executor backgroundThreadExecutor) {
        Intrinsics.checkNotNullParameter(analyticsManager, "");
        Intrinsics.checkNotNullParameter(applicationContext, "");
        Intrinsics.checkNotNullParameter(backgroundThreadExecutor, "");
        this.analyticsManager = analyticsManager;
        this.applicationContext = applicationContext;
        this.backgroundThreadExecutor = backgroundThreadExecutor;
    }

    // Kotlin default-arguments constructor: bit 4 of the mask selects a dedicated single-thread executor
    public AnalyticsLifecycleTracker(AnalyticsManager analyticsManager, Context applicationContext, Executor backgroundThreadExecutor, int defaultsMask, DefaultConstructorMarker marker) {
        this(analyticsManager, applicationContext,
                (defaultsMask & 4) != 0 ? Executors.newSingleThreadExecutor(AnalyticsLifecycleTracker::createExecutorThread) : backgroundThreadExecutor);
    }

    private static final Thread createExecutorThread(Runnable runnable) {
        return new Thread(runnable, "AnalyticsLifecycleTrackerExecutor");
    }

    private final void onEnteredForeground() {
        Logger.log(this, "App entered foreground - opening session");
        // The order is mirrored in onEnteredBackground: here the session starts and then the event
        // is sent; there the event is sent and then the session ends.
        this.analyticsManager.startSession$platform_release(this.applicationContext);
        this.analyticsManager.sendEvent("catalog.libs.analytics.AppEnteredForeground");
    }

    private final void onEnteredBackground() {
        Logger.log(this, "App entered background - closing session");
        this.analyticsManager.sendEvent("catalog.libs.analytics.AppEnteredBackground");
        this.analyticsManager.endSession$platform_release(this.applicationContext);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        Intrinsics.checkNotNullParameter(source, "");
        Intrinsics.checkNotNullParameter(event, "");
        // The work leaves the lifecycle callback thread through the executor; ON_CREATE,
        // ON_RESUME, ON_PAUSE, ON_DESTROY and ON_ANY are ignored.
        switch (event) {
            case ON_START:
                this.backgroundThreadExecutor.execute(this::onEnteredForeground);
                return;
            case ON_STOP:
                this.backgroundThreadExecutor.execute(this::onEnteredBackground);
                return;
            default:
                return;
        }
    }

    /**
     * The observer is attached at process level, so moving between the app's own activities does
     * not by itself produce ON_STOP here.
     */
    public final void register() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public final void unregister() {
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }
}

package com.beltatia.platform.services.platform.builder;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Remembers the [Activity] that was most recently resumed.
 *
 * <p>It keeps a [WeakReference], so the tracked Activity is not kept alive by the tracker.
 *
 * @param application The application whose lifecycle is observed
 * @param seed The activity tracked until another one is resumed.
 */
public final class ResumedActivityTracker implements Application.ActivityLifecycleCallbacks {
    private final Application application;
    /**
     * Volatile, so a reader on any thread sees the latest replacement reference.
     */
    private volatile WeakReference<Activity> resumed;

    public ResumedActivityTracker(Application application, Activity seed) {
        super();
        this.application = application;
        this.resumed = new WeakReference<>(seed);
        // Registers itself from the constructor. Until dispose is called, the application keeps
        // this tracker reachable and it keeps receiving callbacks.
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Stops observing the application's activity lifecycle.
     */
    public final void dispose() {
        application.unregisterActivityLifecycleCallbacks(this);
    }

    /** The tracked activity if it is neither finishing nor destroyed, or null. */
    public final Activity getCurrent() {
        Activity activity = resumed.get();
        // A cleared weak reference, or an activity that is finishing or destroyed, yields null.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            return activity;
        }
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compared by identity, so destroying an activity other than the tracked one leaves
        // tracking unchanged.
        if (resumed.get() == activity) {
            this.resumed = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The most recent resume always wins; pausing or stopping does not clear it.
        this.resumed = new WeakReference<>(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}

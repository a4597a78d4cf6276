/*
 * Turns the five application-event callbacks into two abstract hooks. Resume maps to foreground
 * and stop maps to background.
 */
package com.beltatia.platform.services.telemetry;

import com.beltatia.platform.core.applicationevents.IApplicationEventsObserver;

/** Reduces the application events to foreground (an activity resumed) and background (an activity stopped). */
public abstract class ApplicationForegroundObserver implements IApplicationEventsObserver {
    public abstract void onApplicationForeground();

    public abstract void onApplicationBackground();

    @Override
    public void OnActivityResumed() {
        onApplicationForeground();
    }

    @Override
    public void OnActivityStopped() {
        onApplicationBackground();
    }

    /**
     * Left empty, so creation, destruction and low memory never trigger either hook.
     */
    @Override
    public void OnActivityCreated() {
    }

    @Override
    public void OnActivityDestroyed() {
    }

    @Override
    public void OnLowMemory(int level) {
    }
}

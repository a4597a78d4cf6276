/*
 * Turns activity resume events from ApplicationEvents into a plain foreground callback. Each
 * subscribeForeground call builds its own observer that ignores every event except resume,
 * registers it against the stored activity, and returns a Function0 bound to that same observer.
 * Invoking the returned function unregisters only that observer, so several subscriptions can be
 * active and removed independently.
 */
package com.beltatia.platform.services.deviceinfo;

import android.app.Activity;

import com.beltatia.platform.core.applicationevents.ApplicationEvents;
import com.beltatia.platform.core.applicationevents.IApplicationEventsObserver;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * [DeviceInfoLifecycleSource] backed by ApplicationEvents: the foreground callback runs whenever the activity
 * is resumed.
 */
public final class ApplicationEventsLifecycleSource implements DeviceInfoLifecycleSource {
    private final Activity activity;

    public ApplicationEventsLifecycleSource(Activity activity) {
        if (activity == null) throw new NullPointerException("activity must not be null");
        this.activity = activity;
    }

    @Override
    public Function0 subscribeForeground(Function0 onForeground) {
        if (onForeground == null) throw new NullPointerException("onForeground must not be null");
        // Only OnActivityResumed does anything; creation, stop, destroy and low-memory events are
        // accepted and dropped.
        IApplicationEventsObserver observer = new IApplicationEventsObserver() {
            @Override
            public void OnActivityCreated() {
            }

            @Override
            public void OnActivityResumed() {
                onForeground.invoke();
            }

            @Override
            public void OnActivityStopped() {
            }

            @Override
            public void OnActivityDestroyed() {
            }

            @Override
            public void OnLowMemory(int n) {
            }
        };
        // initialize runs on every subscription and always before register, so the observer is
        // added only after ApplicationEvents has been given the activity.
        ApplicationEvents.initialize(activity);
        ApplicationEvents.register(activity, observer);
        return new Unsubscribe(observer);
    }

    /**
     * Zero-arity Lambda holding the exact observer instance that was registered, which unregister
     * needs in order to remove the right one.
     */
    private final class Unsubscribe extends Lambda implements Function0 {
        final IApplicationEventsObserver observer;

        public Unsubscribe(IApplicationEventsObserver iApplicationEventsObserver) {
            super(0);
            this.observer = iApplicationEventsObserver;
        }

        @Override
        public Object invoke() {
            // Removes the observer, then returns Unit.INSTANCE, the value a Unit-returning
            // Function0 must produce.
            unregisterObserver();
            return Unit.INSTANCE;
        }

        public final void unregisterObserver() {
            ApplicationEvents.unregister(activity, this.observer);
        }
    }
}

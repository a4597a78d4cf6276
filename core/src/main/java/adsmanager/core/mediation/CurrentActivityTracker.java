/*
 * Tracks the app's resumed activity and its last started activity through Application lifecycle
 * callbacks, keeping only weak references so tracking never holds an activity in memory.
 * getCurrentActivity returns the resumed activity if it is neither finishing nor destroyed, and
 * getForegroundActivity falls back to the last started one, which covers the time between onStart
 * and onResume and after onPause. Every pause that is not part of a configuration change invokes
 * the background callback. Registration happens on the main thread, and is posted there when the
 * tracker is built elsewhere, so lifecycle events before that post runs are not seen.
 */
package adsmanager.core.mediation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;


import kotlin.Unit;

public final class CurrentActivityTracker {
    /**
     * Volatile because lifecycle callbacks write it on the main thread while the getters may read
     * it from any thread.
     */
    private volatile WeakReference<Activity> currentResumedActivity;
    private final Function0 onEnteredBackground;

    private volatile WeakReference<Activity> lastStartedActivity = null;
    private final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activity.getClass();
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activity.getClass();
            WeakReference<Activity> weakReference = CurrentActivityTracker.this.currentResumedActivity;
            // Compared by identity so only the tracked instance clears it: if activity A is
            // destroyed after B has resumed, B stays tracked.
            if ((weakReference != null ? weakReference.get() : null) == activity) {
                CurrentActivityTracker.this.currentResumedActivity = null;
            }
            WeakReference<Activity> weakReference2 = CurrentActivityTracker.this.lastStartedActivity;
            if ((weakReference2 != null ? weakReference2.get() : null) == activity) {
                CurrentActivityTracker.this.lastStartedActivity = null;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            activity.getClass();
            WeakReference<Activity> weakReference = CurrentActivityTracker.this.currentResumedActivity;
            if ((weakReference != null ? weakReference.get() : null) == activity) {
                CurrentActivityTracker.this.currentResumedActivity = null;
            }
            // A pause caused by rotation or another configuration change is followed by
            // recreation, so it is not reported as going to the background.
            if (activity.isChangingConfigurations()) {
                return;
            }
            // Fires for any other pause, including one activity of the app pausing while another
            // comes up.
            CurrentActivityTracker.this.onEnteredBackground.invoke();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            activity.getClass();
            CurrentActivityTracker.this.currentResumedActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            activity.getClass();
            outState.getClass();
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activity.getClass();
            CurrentActivityTracker.this.lastStartedActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activity.getClass();
            WeakReference<Activity> weakReference = CurrentActivityTracker.this.lastStartedActivity;
            if ((weakReference != null ? weakReference.get() : null) == activity) {
                CurrentActivityTracker.this.lastStartedActivity = null;
            }
        }
    };

    public CurrentActivityTracker(final Application application, final Function0 onEnteredBackground) {
        application.getClass();
        onEnteredBackground.getClass();
        this.onEnteredBackground = onEnteredBackground;
        // Lifecycle callbacks are registered on the main thread.
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            application.registerActivityLifecycleCallbacks(this.activityLifecycleCallbacks);
        } else {
            // Registration is posted to the main looper because lifecycle callbacks are registered
            // on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> registerCallbacks(application, this));
        }
    }

    /**
     * No-op background callback used when the caller gives none.
     */
    private static final Unit _init_$lambda$0() {
        return Unit.INSTANCE;
    }

    private static final void _init_$lambda$1(final Application application, final CurrentActivityTracker currentActivityTracker) {
        application.registerActivityLifecycleCallbacks(currentActivityTracker.activityLifecycleCallbacks);
    }

    // Entry points used by the callback and runnable classes.
    public static Unit noOpBackground() {
        return _init_$lambda$0();
    }

    public static void registerCallbacks(final Application application, final CurrentActivityTracker currentActivityTracker) {
        _init_$lambda$1(application, currentActivityTracker);
    }

    private final boolean isUsable(final Activity activity) {
        // A finishing or destroyed activity is treated as absent, so the getters never return one
        // even while its weak reference is still set.
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public final Activity getCurrentActivity() {
        final WeakReference<Activity> currentResumedActivity = this.currentResumedActivity;
        if (currentResumedActivity != null) {
            final Activity activity = currentResumedActivity.get();
            if (activity != null && this.isUsable(activity)) {
                return activity;
            }
        }
        return null;
    }

    // Default-argument constructor: bit 2 of the mask selects the no-op background callback.
    public CurrentActivityTracker(Application application, Function0 onEnteredBackground, int i, DefaultConstructorMarker marker) {
        // When bit 2 is set, the given callback is ignored and the no-op callback is used instead.
        this(application, (i & 2) != 0 ? () -> noOpBackground() : onEnteredBackground);
    }

    public final Activity getForegroundActivity() {
        final Activity currentActivity = this.getCurrentActivity();
        if (currentActivity == null) {
            final WeakReference<Activity> lastStartedActivity = this.lastStartedActivity;
            if (lastStartedActivity != null) {
                final Activity activity = lastStartedActivity.get();
                if (activity != null && this.isUsable(activity)) {
                    return activity;
                }
            }
            return null;
        }
        return currentActivity;
    }
}

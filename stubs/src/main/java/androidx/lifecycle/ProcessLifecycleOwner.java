// Stand-in for androidx.lifecycle.ProcessLifecycleOwner (lifecycle-process, an AAR that Maven
// leaves off the class path): the whole app's lifecycle, created with the Application and started
// while at least one of its activities is started. ProcessLifecycleOwnerInitializer, the provider
// that the app's manifest declares, attaches it when the process starts; where no provider runs
// (a library's own tests), it attaches at its first use. Events are dispatched at once, without
// the real one's delay before ON_PAUSE/ON_STOP.
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner INSTANCE = new ProcessLifecycleOwner();

    private final AppLifecycle lifecycle = new AppLifecycle();
    private Application attachedTo;
    private int startedActivities;

    public static LifecycleOwner get() {
        return INSTANCE;
    }

    @Override
    public Lifecycle getLifecycle() {
        attach(ActivityThread.currentApplication());
        return lifecycle;
    }

    static void init(Context context) {
        INSTANCE.attach((Application) context.getApplicationContext());
    }

    private synchronized void attach(Application app) {
        if (app == null || app == attachedTo) return;
        attachedTo = app;
        startedActivities = 0;
        lifecycle.state = Lifecycle.State.INITIALIZED;
        lifecycle.handle(Lifecycle.Event.ON_CREATE);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityStarted(Activity a) {
                if (startedActivities++ == 0) lifecycle.handle(Lifecycle.Event.ON_START);
            }
            @Override public void onActivityResumed(Activity a) {
                if (lifecycle.state == Lifecycle.State.STARTED) lifecycle.handle(Lifecycle.Event.ON_RESUME);
            }
            @Override public void onActivityPaused(Activity a) {
                if (startedActivities == 1 && lifecycle.state == Lifecycle.State.RESUMED) lifecycle.handle(Lifecycle.Event.ON_PAUSE);
            }
            @Override public void onActivityStopped(Activity a) {
                if (startedActivities > 0 && --startedActivities == 0) {
                    if (lifecycle.state == Lifecycle.State.RESUMED) lifecycle.handle(Lifecycle.Event.ON_PAUSE);
                    lifecycle.handle(Lifecycle.Event.ON_STOP);
                }
            }
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
    }

    /** Keeps the observers and brings each one up to the current state when it is added. */
    private final class AppLifecycle extends Lifecycle {
        final Map<LifecycleObserver, LifecycleEventObserver> observers = new LinkedHashMap<>();
        volatile State state = State.INITIALIZED;

        @Override
        public void addObserver(LifecycleObserver observer) {
            LifecycleEventObserver adapted = Lifecycling.lifecycleEventObserver(observer);
            synchronized (observers) {
                if (observers.putIfAbsent(observer, adapted) != null) return;
            }
            State reached = State.INITIALIZED;
            while (reached.compareTo(state) < 0) {
                Event up = Event.upFrom(reached);
                adapted.onStateChanged(ProcessLifecycleOwner.this, up);
                reached = up.getTargetState();
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            synchronized (observers) {
                observers.remove(observer);
            }
        }

        @Override
        public State getCurrentState() {
            return state;
        }

        void handle(Event event) {
            state = event.getTargetState();
            LifecycleEventObserver[] targets;
            synchronized (observers) {
                targets = observers.values().toArray(new LifecycleEventObserver[0]);
            }
            for (LifecycleEventObserver o : targets) o.onStateChanged(ProcessLifecycleOwner.this, event);
        }
    }
}

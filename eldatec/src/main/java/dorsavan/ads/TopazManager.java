/*
 * Holds the running backend and the upload settings, and orders calls made before the backend
 * exists. enqueue posts init actions to the main thread, keeps other actions while there is no
 * backend or while start is draining, and otherwise runs them at once on the caller's thread.
 * start installs the backend and runs kept actions in rounds until none are left, so actions kept
 * during a round run in a later round, after those that came before them.
 */
package dorsavan.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The Topaz client's shared state. Until TopazInitAction has created the backend (on the main
 * thread), calls are kept as actions and then run in the order they came.
 */
public final class TopazManager {
    public static volatile TopazBackend backend;
    public static int eventCountThreshold = 30;
    /** Seconds. */
    public static long uploadInterval = 30;
    public static Context appContext;
    /**
     * Built once from the values at class load, so later changes to eventCountThreshold or
     * uploadInterval do not reach this scheduler.
     */
    public static UploadScheduler uploadScheduler = new UploadScheduler(eventCountThreshold, uploadInterval);
    public static TotalTimePlayedTracker totalTimePlayedTracker;
    public static HeaderProvider headerProvider;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final List<Runnable> pending = new ArrayList<>();
    private static boolean draining;

    private TopazManager() {
    }

    public static void enqueue(Runnable action) {
        synchronized (TopazManager.class) {
            if (action instanceof TopazInitAction) {
                mainHandler.post(action);
                return;
            }
            // While draining, new actions are kept rather than run, so they cannot overtake
            // actions still waiting in the list.
            if (backend == null || draining) {
                pending.add(action);
                return;
            }
        }
        action.run();
    }

    /** Installs the backend and runs the actions kept until now. */
    static void start(TopazBackend created) {
        List<Runnable> queued;
        synchronized (TopazManager.class) {
            backend = created;
            draining = true;
        }
        try {
            while (true) {
                synchronized (TopazManager.class) {
                    if (pending.isEmpty()) {
                        draining = false;
                        return;
                    }
                    queued = new ArrayList<>(pending);
                    pending.clear();
                }
                for (Runnable action : queued) action.run();
            }
        } finally {
            synchronized (TopazManager.class) {
                // Also cleared when an action throws, so later calls run directly instead of being
                // kept with nothing to drain them.
                draining = false;
            }
        }
    }

    /** A new session of the running backend. */
    public static void restartSession() {
        TotalTimePlayedTracker tracker = totalTimePlayedTracker;
        if (tracker != null) {
            synchronized (tracker) {
                tracker.sessionStartTime = System.currentTimeMillis();
            }
        }
        backend.openSession();
    }

    /** Uploads all queued events now. */
    public static void flush() {
        TopazBackend current = backend;
        if (current == null) {
            // Before the backend exists, the flush itself is kept and runs again once start drains
            // it.
            enqueue(TopazManager::flush);
        } else {
            current.upload();
        }
        uploadScheduler.reset();
    }
}

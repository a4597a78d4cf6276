/*
 * Times and shows a force-close control over an interstitial. arm resets state, registers a
 * process lifecycle observer and posts a main-thread runnable after delaySeconds. onStop freezes
 * the remaining time and onStart reposts it, so only started time counts toward the delay. When
 * the runnable fires, show resolves the activity and attaches an overlay built by overlayFactory;
 * a tap detaches it and calls onForceClose at most once per arm. cancel tears down the timer,
 * observer and overlay, while summary still reports whether the control was shown and clicked.
 */
package adsmanager.core.mediation.forceclose;

import adsmanager.core.api.LogLevel;
import adsmanager.core.utils.WildLogger;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import kotlin.ranges.RangesKt;
import androidx.lifecycle.ProcessLifecycleOwner;
import kotlin.ranges.RangesKt;
import kotlin.Unit;

/**
 * Shows a tappable force-close control above an on-screen interstitial once it has been visible for
 * the configured delay (35 s by default, clamped to at most 120 s). The ad is never dismissed here; the
 * control is only revealed and the app is notified via [onForceClose] when it is tapped.
 *
 * Pause/resume: the delay counts only time the process is started. On STOP the timer is frozen with
 * its remaining time, on START it resumes.
 */
public final class ForceCloseController {
    /**
     * Upper bound applyConfig clamps delaySeconds to; the lower bound used there is 0.
     */
    public static final int MAX_DELAY_SECONDS = 120;
    public static final int MIN_DELAY_SECONDS = 0;
    public static final Companion Companion = new Companion(null);
    private Function0 activityResolver;
    private boolean armed;
    private boolean enabled;
    private boolean isClicked;
    private DefaultLifecycleObserver lifecycleObserver;
    private Function0 onForceClose;
    private ForceCloseOverlay overlay;
    /**
     * Milliseconds still to wait before showing; it is reduced on each pause and reposted in full
     * on each resume.
     */
    private long remainingMs;
    private Runnable showRunnable;
    private boolean wasShown;
    /**
     * The now() reading taken when the current timing segment was posted; pauseTimer subtracts it
     * to measure elapsed time.
     */
    private long segmentStartUptime;
    private int delaySeconds;
    /**
     * Clock in milliseconds; the no-argument constructor uses SystemClock.uptimeMillis.
     */
    private final Function0 now;
    private final Function1 overlayFactory;
    private final LifecycleOwner processLifecycleOwner;
    /**
     * Bound to the main looper, so show and its overlay work run on the UI thread.
     */
    private final Handler handler;

    public ForceCloseController(Function0 now, Function1 overlayFactory, LifecycleOwner processLifecycleOwner) {
        this.now = now;
        this.overlayFactory = overlayFactory;
        this.processLifecycleOwner = processLifecycleOwner;
        this.handler = new Handler(Looper.getMainLooper());
        this.delaySeconds = 35;
    }

    /**
     * The isClicked guard makes repeated taps call onForceClose only once; the overlay is detached
     * before the callback runs.
     */
    private final void onClick() {
        if (!this.isClicked) {
            this.isClicked = true;
            detachOverlay();
            Function0 intProvider = this.onForceClose;
            if (intProvider != null) {
                intProvider.invoke();
            }
        }
    }

    private final void scheduleTimer() {
        // Removing any pending runnable first means at most one show is ever queued.
        cancelTimer();
        this.segmentStartUptime = ((Number) this.now.invoke()).longValue();
        // showRunnable is cleared before show runs, so a later pauseTimer sees nothing pending and
        // leaves remainingMs unchanged.
        Runnable timerRunnable = () -> {
            this.showRunnable = null;
            show();
        };
        this.showRunnable = timerRunnable;
        this.handler.postDelayed(timerRunnable, this.remainingMs);
    }

    private final void cancelTimer() {
        Runnable runnable = this.showRunnable;
        if (runnable != null) {
            this.handler.removeCallbacks(runnable);
        }
        this.showRunnable = null;
    }

    /**
     * Example: with 35000 ms remaining, a segment started at 10000 and a stop at 22000, the
     * remaining time becomes 23000. If the stop comes late, a negative result is clamped to 0.
     * With no pending runnable, nothing changes.
     */
    private final void pauseTimer() {
        if (this.armed && !this.wasShown) {
            Runnable runnable = this.showRunnable;
            if (runnable != null) {
                this.handler.removeCallbacks(runnable);
                this.showRunnable = null;
                long rem = this.remainingMs - (((Number) this.now.invoke()).longValue() - this.segmentStartUptime);
                this.remainingMs = rem < 0 ? 0L : rem;
            }
        }
    }

    /**
     * Posts a fresh segment for the stored remainingMs; once the control has been shown, or after
     * cancel, it does nothing.
     */
    private final void resumeTimer() {
        if (this.armed && !this.wasShown) {
            scheduleTimer();
        }
    }

    /**
     * Returning early keeps a single observer per arm. When added to an already-started process,
     * the observer receives onStart at once. That posts a timer, which arm's own scheduleTimer
     * then replaces with the same remainingMs.
     */
    private final void registerLifecycle() {
        if (this.lifecycleObserver != null) {
            return;
        }
        DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
            @Override
            public void onCreate(LifecycleOwner owner) {
            }

            @Override
            public void onDestroy(LifecycleOwner owner) {
            }

            @Override
            public void onPause(LifecycleOwner owner) {
            }

            @Override
            public void onResume(LifecycleOwner owner) {
            }

            @Override
            public void onStart(LifecycleOwner owner) {
                ForceCloseController.this.resumeTimer();
            }

            @Override
            public void onStop(LifecycleOwner owner) {
                ForceCloseController.this.pauseTimer();
            }
        };
        this.lifecycleObserver = lifecycleObserver;
        this.processLifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
    }

    private final void unregisterLifecycle() {
        DefaultLifecycleObserver lifecycleObserver = this.lifecycleObserver;
        if (lifecycleObserver != null) {
            this.processLifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
        }
        this.lifecycleObserver = null;
    }

    /**
     * If the resolver is missing or returns null, nothing is shown and wasShown stays false. The
     * runnable has already been cleared, so no retry follows.
     */
    private final void show() {
        Function0 intProvider;
        Activity activity;
        if (this.armed && !this.wasShown && (intProvider = this.activityResolver) != null && (activity = (Activity) intProvider.invoke()) != null) {
            ForceCloseOverlay forceCloseOverlay = (ForceCloseOverlay) this.overlayFactory.invoke(activity);
            this.overlay = forceCloseOverlay;
            this.wasShown = true;
            forceCloseOverlay.attach(() -> {
                onClick();
                return Unit.INSTANCE;
            });
        }
    }

    private final void detachOverlay() {
        ForceCloseOverlay forceCloseOverlay = this.overlay;
        if (forceCloseOverlay != null) {
            forceCloseOverlay.detach();
        }
        this.overlay = null;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Example: a request of 300 becomes 120, and a request of -5 becomes 0; both are logged. Only
     * later arms use the new delay, because arm reads delaySeconds.
     */
    public final void applyConfig(boolean enabled, int delaySeconds) {
        this.enabled = enabled;
        int clamped = RangesKt.coerceIn(delaySeconds, 0, MAX_DELAY_SECONDS);
        if (clamped != delaySeconds) {
            WildLogger.INSTANCE.log("[Config] forceCloseDelaySeconds out of range; clamped requested=" + delaySeconds + " min=0 max=120 applied=" + clamped, LogLevel.WARNING);
        }
        this.delaySeconds = clamped;
    }

    /**
     * Does nothing while disabled. Otherwise it calls cancel first, so a previous arm's timer,
     * observer and overlay are dropped before the new state is set.
     */
    public final void arm(Function0 activityResolver, Function0 onForceClose) {
        if (!this.enabled) {
            return;
        }
        cancel();
        this.armed = true;
        this.wasShown = false;
        this.isClicked = false;
        this.activityResolver = activityResolver;
        this.onForceClose = onForceClose;
        // With the default of 35 seconds this gives 35000 ms.
        this.remainingMs = this.delaySeconds * 1000L;
        registerLifecycle();
        scheduleTimer();
    }

    /**
     * wasShown, isClicked and delaySeconds are kept, so summary still describes the last arm after
     * cancel.
     */
    public final void cancel() {
        cancelTimer();
        unregisterLifecycle();
        detachOverlay();
        this.armed = false;
        this.activityResolver = null;
        this.onForceClose = null;
        this.remainingMs = 0L;
        this.segmentStartUptime = 0L;
    }

    public final ForceCloseSummary summary() {
        return new ForceCloseSummary(this.wasShown, this.isClicked, this.delaySeconds);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Each set bit in mask replaces its argument with a default: bit 1 gives uptimeMillis, bit 2 a
     * WindowManagerForceCloseOverlay and bit 4 ProcessLifecycleOwner.get().
     */
    public ForceCloseController(Function0 now, Function1 overlayFactory, LifecycleOwner processLifecycleOwner, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? () -> SystemClock.uptimeMillis() : now,
                (mask & 2) != 0 ? activity -> new WindowManagerForceCloseOverlay((Activity) activity, null, 2, null) : overlayFactory,
                (mask & 4) != 0 ? ProcessLifecycleOwner.get() : processLifecycleOwner);
    }

    /**
     * A mask of 7 selects all three defaults.
     */
    public ForceCloseController() {
        this(null, null, null, 7, null);
    }
}

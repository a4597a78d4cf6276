/*
 * Opens a full-screen underlay activity through an intent and, once that activity reports its
 * creation, binds to it, runs the caller's ready callback and later the close callback. A static
 * field holds the most recently constructed controller, and the companion binds each newly created
 * activity to it, or closes the activity at once if close() ran first. Two delayed fallbacks, 50 s
 * and 30 s, run on the main looper and each starts the bound activity's countdown unless cancelled
 * first. The usual order is open, then binding fires onReady, then fallbacks are scheduled, then
 * the close button or close() ends the show.
 */
package adsmanager.core.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function0;


import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Unit;

/**
 * Controls the full-screen {@link AdUnderlayActivity} and the delayed fallbacks that start its countdown.
 */
public final class AdUnderlayController implements IAdUnderlayController {

    public static final Companion Companion = new Companion(null);

    private static final long FIRST_AD_END_FALLBACK_MS  = 50_000L;
    private static final long SECOND_AD_START_FALLBACK_MS = 30_000L;

    /**
     * Bound to the main looper, so the fallback runnables always run on the main thread whichever
     * thread scheduled them.
     */
    private final Handler fallbackHandler;

    /**
     * Static, so the companion can reach the controller from the activity side; each new
     * controller replaces the previous one here.
     */
    private static AdUnderlayController activeController = null;
    private AdUnderlayActivity activity = null;
    private Function0 onReady = null;

    /**
     * May stay null, because open() checks onReady for null but not onClose.
     */
    private Function0 onClose = null;

    private Runnable firstAdEndFallback = null;
    private Runnable secondAdStartFallback = null;
    /**
     * Lets an activity whose creation finishes after close() be closed on arrival instead of being
     * bound; open() resets it.
     */
    private boolean isClosed = false;

    public AdUnderlayController() {
        this.fallbackHandler = new Handler(Looper.getMainLooper());
        activeController = this;
    }

    // Entry points used by the callback and runnable classes.
    public static Unit clearActivity(final AdUnderlayController adUnderlayController) {
        return bindActivity$lambda$1(adUnderlayController);
    }

    public static void runSecondAdStartFallback(final AdUnderlayController adUnderlayController) {
        scheduleSecondAdStartFallback$lambda$1(adUnderlayController);
    }

    public static void runFirstAdEndFallback(final AdUnderlayController adUnderlayController) {
        scheduleFirstAdEndFallback$lambda$1(adUnderlayController);
    }

    public static Unit handleCloseButton(final AdUnderlayController adUnderlayController) {
        return bindActivity$lambda$0(adUnderlayController);
    }

    /**
     * onReady is not cleared here, only in close(), so every activity instance bound before
     * close() invokes it again.
     */
    private final void bindActivity(final AdUnderlayActivity adUnderlayActivity) {
        this.activity = adUnderlayActivity;
        adUnderlayActivity.setOnCloseButtonClicked$core_release(() -> handleCloseButton(this));
        // Clears the reference only while this instance is still the bound one, so a late destroy
        // from an old instance leaves a newer bound activity in place.
        adUnderlayActivity.setOnActivityDestroyed$core_release(() -> this.activity == adUnderlayActivity ? clearActivity(this) : Unit.INSTANCE);
        final Function0 onReady = this.onReady;
        if (onReady != null) {
            onReady.invoke();
        }
    }

    /**
     * Cancels pending fallbacks before running onClose, so no countdown starts after the user has
     * closed the underlay.
     */
    private static final Unit bindActivity$lambda$0(final AdUnderlayController adUnderlayController) {
        adUnderlayController.cancelFallbacks();
        final Function0 onClose = adUnderlayController.onClose;
        if (onClose != null) {
            onClose.invoke();
        }
        return Unit.INSTANCE;
    }

    private static final Unit bindActivity$lambda$1(final AdUnderlayController adUnderlayController) {
        adUnderlayController.activity = null;
        return Unit.INSTANCE;
    }

    @Override
    public void cancelFallbacks() {
        final Runnable runnable = this.firstAdEndFallback;
        if (runnable != null) {
            this.fallbackHandler.removeCallbacks(runnable);
        }
        final Runnable runnable2 = this.secondAdStartFallback;
        if (runnable2 != null) {
            this.fallbackHandler.removeCallbacks(runnable2);
        }
        // Nulling both fields makes a repeated cancel, or one with nothing scheduled, a no-op.
        this.firstAdEndFallback = null;
        this.secondAdStartFallback = null;
    }

    @Override
    public void close() {
        // Set before closeActivity so an activity still being created is closed when it reports in
        // rather than bound.
        this.isClosed = true;
        final AdUnderlayActivity adUnderlayActivity = this.activity;
        if (adUnderlayActivity != null) {
            adUnderlayActivity.closeActivity();
        }
        this.onReady = null;
    }

    @Override
    public void open(final Context context, final int i, final Function0 onReady, final Function0 onClose) {
        // getClass() serves as the null check: a null context or onReady throws here before any
        // state changes.
        context.getClass();
        onReady.getClass();
        this.isClosed = false;
        this.onReady = onReady;
        this.onClose = onClose;
        // The activity is not known yet; it is bound later, when it reports its creation through
        // the companion.
        context.startActivity(AdUnderlayActivity.Companion.createIntent(context, i));
    }

    @Override
    public void scheduleFirstAdEndFallback() {
        // Removing the pending run first means a repeated call restarts the full 50 s window
        // rather than stacking two runs.
        final Runnable runnable = this.firstAdEndFallback;
        if (runnable != null) {
            this.fallbackHandler.removeCallbacks(runnable);
        }
        final Runnable fallback = () -> runFirstAdEndFallback(this);
        this.firstAdEndFallback = fallback;
        this.fallbackHandler.postDelayed(fallback, AdUnderlayController.FIRST_AD_END_FALLBACK_MS);
    }

    @Override
    public void scheduleSecondAdStartFallback() {
        final Runnable runnable = this.secondAdStartFallback;
        if (runnable != null) {
            this.fallbackHandler.removeCallbacks(runnable);
        }
        final Runnable secondAdStartFallback = () -> runSecondAdStartFallback(this);
        this.secondAdStartFallback = secondAdStartFallback;
        this.fallbackHandler.postDelayed(secondAdStartFallback, AdUnderlayController.SECOND_AD_START_FALLBACK_MS);
    }

    @Override
    public void startCountdown() {
        // Does nothing when no activity is bound yet or it has already been destroyed.
        final AdUnderlayActivity adUnderlayActivity = this.activity;
        if (adUnderlayActivity != null) {
            adUnderlayActivity.startCountdown();
        }
    }

    private static final void scheduleFirstAdEndFallback$lambda$1(final AdUnderlayController adUnderlayController) {
        adUnderlayController.startCountdown();
    }

    private static final void scheduleSecondAdStartFallback$lambda$1(final AdUnderlayController adUnderlayController) {
        adUnderlayController.startCountdown();
    }

    /** Lets Kotlin callers reach the companion's active activity. */
    public static AdUnderlayActivity getActiveActivity() { return Companion.getActiveActivity(); }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns null when no controller has been constructed or the latest one has no bound
         * activity.
         */
        public final AdUnderlayActivity getActiveActivity() {
            AdUnderlayController adUnderlayController = AdUnderlayController.activeController;
            return adUnderlayController != null ? adUnderlayController.activity : null;
        }

        public final void onActivityCreated$core_release(final AdUnderlayActivity adUnderlayActivity) {
            adUnderlayActivity.getClass();
            AdUnderlayController adUnderlayController = AdUnderlayController.activeController;
            if (adUnderlayController == null) {
                return;
            }
            // An activity created after close() is shut straight away, so a close call made before
            // creation finished still takes effect.
            if (adUnderlayController.isClosed) {
                adUnderlayActivity.closeActivity();
            } else {
                adUnderlayController.bindActivity(adUnderlayActivity);
            }
        }

        private Companion() {
        }
    }
}

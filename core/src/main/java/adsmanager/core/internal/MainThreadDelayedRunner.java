/*
 * Runs actions after a delay on the Android main thread, through one Handler bound to the main
 * Looper. schedule wraps the action in a Runnable, posts it with the delay, and returns a handle
 * that removes that same Runnable from the Handler; post defers to the interface's default.
 */
package adsmanager.core.internal;

import android.os.Handler;
import android.os.Looper;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
import kotlin.LazyKt;



/**
 * Default [DelayedRunner] backed by a main-thread [android.os.Handler].
 */
public final class MainThreadDelayedRunner implements DelayedRunner {
    @NotNull
    public static final MainThreadDelayedRunner INSTANCE = new MainThreadDelayedRunner();

    /**
     * Lazy, so the main-thread Handler is created on first use, not when the class loads.
     */
    private static final Lazy h;

    static {
        Function0<Handler> init = () -> handler_delegate$lambda$0();
        h = LazyKt.lazy(init);
    }

    private MainThreadDelayedRunner() {}

    // Static entry points used by the lambda classes.
    public static void runAction(Function0 action) {
        // Runs the action at once on the calling thread, with no posting or delay.
        schedule$lambda$0(action);
    }

    public static Handler createHandler() {
        return handler_delegate$lambda$0();
    }

    public static void cancel(Runnable runnable) {
        schedule$lambda$1(runnable);
    }

    @NotNull
    private final Handler getHandler() {
        return (Handler) h.getValue();
    }

    private static final Handler handler_delegate$lambda$0() {
        return new Handler(Looper.getMainLooper());
    }

    private static final void schedule$lambda$0(Function0 action) {
        action.invoke();
    }

    private static final void schedule$lambda$1(Runnable runnable) {
        INSTANCE.getHandler().removeCallbacks(runnable);
    }

    @Override
    public void post(@NotNull Function0 action) {
        DelayedRunner.super.post(action);
    }

    @NotNull
    @Override
    public DelayedHandle schedule(
            long delayMs,
            @NotNull Function0 action
    ) {
        // The Runnable instance is kept because removeCallbacks matches by identity; a freshly
        // made lambda would cancel nothing.
        final Runnable runnable = () -> schedule$lambda$0(action);
        this.getHandler().postDelayed(runnable, delayMs);
        // Calling the handle after the action has run, or calling it twice, removes nothing and
        // has no other effect.
        return () -> schedule$lambda$1(runnable);
    }
}

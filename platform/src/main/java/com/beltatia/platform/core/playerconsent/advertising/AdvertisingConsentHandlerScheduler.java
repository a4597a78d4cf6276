package com.beltatia.platform.core.playerconsent.advertising;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function0;

/**
 * {@link AdvertisingConsentScheduler} backed by a {@link Handler} bound to a caller-supplied
 * {@link Looper} (the main looper by default). Each scheduled task runs on that looper's thread.
 */
public final class AdvertisingConsentHandlerScheduler implements AdvertisingConsentScheduler {

    private final Handler handler;

    public AdvertisingConsentHandlerScheduler() {
        this(Looper.getMainLooper());
    }

    public AdvertisingConsentHandlerScheduler(Looper looper) {
        this.handler = new Handler(looper);
    }

    @Override
    public AdvertisingConsentScheduler.Cancellable schedule(long delayMillis, Function0 task) {
        // The same Runnable instance is posted and later removed, because removeCallbacks matches
        // by identity. Cancelling after it ran, or cancelling twice, does nothing.
        Runnable runnable = () -> task.invoke();
        // A zero or negative delay still runs the task on a later looper pass, never synchronously
        // inside schedule.
        handler.postDelayed(runnable, delayMillis);
        return new AdvertisingConsentScheduler.Cancellable() {
            @Override
            public void cancel() {
                handler.removeCallbacks(runnable);
            }
        };
    }
}

/*
 * Decides when buffered analytics events get uploaded, by calling
 * TopazClient.triggerAllEventsUpload either once 30 tag or screen events have been counted or from
 * a repeating main-thread timer. startTimer posts the timer task after 30 seconds, and the task
 * keeps reposting itself until stopTimer removes it. TopazClient reports each upload back through
 * trackUploadEvent, which resets the event count and the last-upload time that the timer measures
 * from.
 */
package com.beltatia.platform.services.analytics.topaz;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SessionUploadScheduler {
    private static final int EVENTS_THRESHOLD_TO_UPLOAD = 30;    // Upload session after 30 tag events (if applicable).
    private static final long UPLOAD_DELAY_MS = 30 * 1000;        // Upload session after this period of time while the timer runs.
    public static final Companion Companion = new Companion(null);

    private int currentTagEventCount;

    private boolean isTimerRunning;

    private long lastUploadTimestamp;

    private final Handler uploadRunnableHandler;

    private final Runnable uploadRunnableTask;

    public SessionUploadScheduler() {
        this.lastUploadTimestamp = SessionUploadScheduler.Companion.getCurrentTimeInMillis();
        // Bound to the main looper, so the timer task runs on the UI thread whichever thread
        // starts it.
        this.uploadRunnableHandler = new Handler(Looper.getMainLooper());
        this.uploadRunnableTask = new Runnable() {
            @Override
            public void run() {
                // Upload once the last upload is at least UPLOAD_DELAY_MS old, then reschedule for the remaining time.
                long elapsedTime = SessionUploadScheduler.Companion.getCurrentTimeInMillis() - lastUploadTimestamp;
                long delay = UPLOAD_DELAY_MS;
                if (elapsedTime >= UPLOAD_DELAY_MS) {
                    TopazClient.triggerAllEventsUpload();
                }
                // The delay comes from elapsedTime measured before any upload. At 12000 ms elapsed
                // nothing is uploaded and the next run is 18000 ms later. At 45000 ms the upload
                // fires, 30000 - 45000 is negative, and the next run falls back to a full 30000
                // ms.
                delay = UPLOAD_DELAY_MS - elapsedTime;
                if (delay <= 0) {
                    delay = UPLOAD_DELAY_MS;
                }
                uploadRunnableHandler.postDelayed(this, delay);
            }
        };
    }

    public static final long getCurrentTimeInMillis() {
        return Companion.getCurrentTimeInMillis();
    }

    private synchronized void scheduleUploadRunnable(long delay) {
        // Posts only while the flag is set; startTimer sets it before calling this.
        if (isTimerRunning) {
            uploadRunnableHandler.postDelayed(uploadRunnableTask, delay);
        }
    }

    public final int getCurrentTagEventCount$platform_release() {
        return this.currentTagEventCount;
    }

    public final long getLastUploadTimestamp$platform_release() {
        return this.lastUploadTimestamp;
    }

    public final Runnable getUploadRunnableTask$platform_release() {
        return this.uploadRunnableTask;
    }

    public final boolean isTimerRunning$platform_release() {
        return this.isTimerRunning;
    }

    public final synchronized void startTimer() {
        // The flag guard keeps a second start from posting a second copy of the task, which would
        // run its own reposting chain.
        if (!this.isTimerRunning) {
            this.isTimerRunning = true;
            scheduleUploadRunnable(UPLOAD_DELAY_MS);
        }
    }

    public final synchronized void stopTimer() {
        // Removing callbacks drops both a pending first run and any reposted run; the last-upload
        // time is kept.
        this.uploadRunnableHandler.removeCallbacks(this.uploadRunnableTask);
        this.isTimerRunning = false;
        this.currentTagEventCount = 0;
    }

    // ------------------------------------------------------- //
    // region Metrics.
    // ------------------------------------------------------- //

    public final synchronized void trackTagEvent() {
        this.currentTagEventCount++;
        // The count is not reset here; it drops to zero when TopazClient calls trackUploadEvent
        // during the upload trigger.
        if (this.currentTagEventCount >= EVENTS_THRESHOLD_TO_UPLOAD) {
            TopazClient.triggerAllEventsUpload();
        }
    }

    public final synchronized void trackUploadEvent() {
        this.lastUploadTimestamp = SessionUploadScheduler.Companion.getCurrentTimeInMillis();
        this.currentTagEventCount = 0;
    }

    // endregion

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final long getCurrentTimeInMillis() {
            return System.currentTimeMillis();
        }

    }
}

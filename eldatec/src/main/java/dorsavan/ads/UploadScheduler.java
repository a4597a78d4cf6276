package dorsavan.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Uploads the queued events when eventCountThreshold events have been tracked, or
 * periodicUploadInterval seconds after the first event that nothing has uploaded yet. Both values
 * may be changed while it runs (TopazSettings.config).
 */
public final class UploadScheduler {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable uploadRunnable = this::onUploadDue;
    public boolean isScheduled;
    public int eventCount;
    public int eventCountThreshold;
    public long periodicUploadInterval;

    public UploadScheduler(int eventCountThreshold, long periodicUploadInterval) {
        this.eventCountThreshold = eventCountThreshold;
        this.periodicUploadInterval = periodicUploadInterval;
    }

    public void onEventTracked() {
        boolean due;
        synchronized (this) {
            eventCount++;
            due = eventCount >= eventCountThreshold;
            if (!due && !isScheduled) {
                isScheduled = true;
                handler.postDelayed(uploadRunnable, periodicUploadInterval * 1000);
            }
        }
        // Outside the lock: flush resets this scheduler.
        if (due) TopazManager.flush();
    }

    /** Called by each upload, timed or not: the count and the period start again. */
    public synchronized void reset() {
        handler.removeCallbacks(uploadRunnable);
        isScheduled = false;
        eventCount = 0;
    }

    private void onUploadDue() {
        synchronized (this) {
            isScheduled = false;
        }
        TopazManager.flush();
    }
}

/*
 * Posts one runnable to the main looper after a delay, cancelling any pending post first and
 * recording the wall-clock time of the latest post. The main-thread handler is created lazily and
 * shared by all instances through a static field.
 */
package dorsavan.ads;

import android.content.Context;
import android.os.Handler;

public final class DelayedPoster {

    public volatile long scheduledTime;
    public final LogSource logSource;
    public final ScheduledRunnable postRunnable;
    public final int delayMode;
    public final DelayedPosterHost host;

    public DelayedPoster(LogSource logSource, DelayedPosterHost host, int delayMode) {
        this.delayMode = delayMode;
        this.logSource = logSource;
        this.host = host;
        this.postRunnable = new ScheduledRunnable(this, 24);
    }

    public final Handler getMainHandler() {
        if (mainHandler != null) {
            return mainHandler;
        }
        // Checked again under the class lock, so two racing threads create only one handler.
        synchronized (DelayedPoster.class) {
            if (mainHandler == null) {
                mainHandler = new ModeHandler(((Context) host.context).getMainLooper(), 2, false);
            }
            return mainHandler;
        }
    }

    public final void schedule(long delayMillis) {
        this.scheduledTime = 0;
        getMainHandler().removeCallbacks(postRunnable);
        // A negative delay only cancels: the runnable is removed and scheduledTime stays 0; a
        // delay of 0 still posts.
        if (delayMillis < 0) {
            return;
        }
        HostClock clock = (HostClock) host.clock;
        clock.getClass();
        this.scheduledTime = System.currentTimeMillis();
        if (!getMainHandler().postDelayed(postRunnable, delayMillis)) {
            LoggingTask logger = (LoggingTask) host.logger;
            DelayedPosterHost.checkInitialized(logger);
            logger.errorWithValue("Failed to schedule delayed post. time", Long.valueOf(delayMillis));
        }
    }

    public static volatile ModeHandler mainHandler;
}

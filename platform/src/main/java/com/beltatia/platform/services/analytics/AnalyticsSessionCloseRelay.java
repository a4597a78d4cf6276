/*
 * Relays session-close durations to at most one AnalyticsSessionTelemetry, and a new subscription
 * replaces the previous recorder.
 */
package com.beltatia.platform.services.analytics;

// Relays a session-close callback to the one subscribed recorder, if any.
public final class AnalyticsSessionCloseRelay implements AnalyticsSessionCloseSource {

    private final Object lock = new Object();
    private AnalyticsSessionTelemetry recorder;

    public final void sessionClosed(double durationSeconds) {
        AnalyticsSessionTelemetry current;
        synchronized (lock) {
            current = recorder;
        }
        // The recorder is called outside the lock, so its code never runs while the lock is held;
        // with no recorder subscribed, the duration is dropped.
        if (current != null) {
            current.sessionClosed(durationSeconds);
        }
    }

    @Override
    public void subscribe(AnalyticsSessionTelemetry recorder) {
        recorder.getClass();
        synchronized (lock) {
            this.recorder = recorder;
        }
    }

    @Override
    public void unsubscribe(AnalyticsSessionTelemetry recorder) {
        recorder.getClass();
        synchronized (lock) {
            // The identity check stops a late unsubscribe from clearing a recorder that has since
            // replaced it.
            if (this.recorder == recorder) {
                this.recorder = null;
            }
        }
    }
}

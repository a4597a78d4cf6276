/*
 * Implements AnalyticsProvider by forwarding each call to the shared TopazManager.backend, or by
 * wrapping it in a lambda handed to TopazManager.enqueue while no backend is set. When no backend
 * exists yet, startSession does the setup from the constructor's settings: threshold overrides,
 * the application context, an advertising ID load, the queued TopazInitAction, a new
 * UploadScheduler, the play-time tracker and a header provider. Event and screen calls then notify
 * the scheduler, and endSession adds the session's length to the stored play time and cancels any
 * pending upload. All shared state lives in TopazManager's static fields.
 */
package com.eldatec.libs.analytics;

import android.content.Context;
import android.content.SharedPreferences;


import java.util.List;
import java.util.Map;

import dorsavan.ads.AnalyticsInfoStore;
import dorsavan.ads.HeaderProvider;
import dorsavan.ads.TopazBackend;
import dorsavan.ads.TopazInitAction;
import dorsavan.ads.TopazManager;
import dorsavan.ads.TopazPlatform;
import dorsavan.ads.TotalTimePlayedTracker;
import dorsavan.ads.UploadScheduler;

public final class TopazAnalytics implements AnalyticsProvider {
    private final TopazPlatform platform;

    public final TopazPlatform getPlatform$analytics_release() {
        return this.platform;
    }

    @Override
    public void sendEvent(final String eventName) {

        TopazBackend backend = TopazManager.backend;
        // With no backend yet, the call is queued as a lambda that reads TopazManager.backend
        // again when it runs instead of using the null local. The other forwarding methods follow
        // the same pattern.
        if (backend == null) {
            TopazManager.enqueue(() -> TopazManager.backend.sendEvent(eventName, null, null, 0));
        } else {
            backend.sendEvent(eventName, null, null, 0);
        }

        // Runs whether the event was sent or queued, so queued events also count toward the upload
        // threshold. uploadScheduler is assigned in startSession.
        TopazManager.uploadScheduler.onEventTracked();

    }

    @Override
    public void sendEvent(final String eventName, final Map<String, String> eventData) {

        TopazBackend backend = TopazManager.backend;
        if (backend == null) {
            TopazManager.enqueue(() -> TopazManager.backend.sendEvent(eventName, eventData, null, 0));
        } else {
            backend.sendEvent(eventName, eventData, null, 0);
        }

        TopazManager.uploadScheduler.onEventTracked();

    }

    @Override
    public void sendEvent(final String eventName, final Map<String, String> eventData, final List<String> eventTags) {

        TopazBackend backend = TopazManager.backend;
        if (backend == null) {
            TopazManager.enqueue(() -> TopazManager.backend.sendEvent(eventName, eventData, eventTags, 0));
        } else {
            backend.sendEvent(eventName, eventData, eventTags, 0);
        }

        TopazManager.uploadScheduler.onEventTracked();

    }

    @Override
    public void sendEvent(final String eventName, final Map<String, String> eventData, final List<String> eventTags, final long eventValue) {

        TopazBackend backend = TopazManager.backend;
        if (backend == null) {
            TopazManager.enqueue(() -> TopazManager.backend.sendEvent(eventName, eventData, eventTags, eventValue));
        } else {
            backend.sendEvent(eventName, eventData, eventTags, eventValue);
        }

        TopazManager.uploadScheduler.onEventTracked();

    }

    @Override
    public void setValueForIdentifier(final String identifier, final String idValue) {

        TopazBackend backend = TopazManager.backend;
        if (backend == null) {
            TopazManager.enqueue(() -> TopazManager.backend.setValueForIdentifier(identifier, idValue));
            // Unlike the event methods, setting an identifier does not notify the upload
            // scheduler.
            return;
        } else {
            backend.setValueForIdentifier(identifier, idValue);
        }

    }

    @Override
    public void startSession(final Context context) {

        TopazBackend backend = TopazManager.backend;
        // A backend already exists, so the setup below is skipped and the constructor's settings
        // are not applied again.
        if (backend != null) {
            // Already initialized: only a new session is started
            TopazManager.restartSession();
            return;
        }
        // A null threshold or interval keeps whatever value TopazManager already holds.
        if (topazEventCountThreshold != null) {
            TopazManager.eventCountThreshold = topazEventCountThreshold;
        }
        if (topazUploadInterval != null) {
            TopazManager.uploadInterval = topazUploadInterval;
        }
        // Only the application context is stored, so an Activity passed in is not kept alive by
        // the static field.
        Context appContext = TopazManager.appContext = context.getApplicationContext();
        if (AnalyticsInfoStore.advertisingId == null) {
            AnalyticsInfoStore.executor.execute(() -> AnalyticsInfoStore.loadAdvertisingId(appContext));
        }
        TopazManager.enqueue(new TopazInitAction(topazAppId, platform, runningOnDebugMode, singleActivity));
        // Built after the overrides above so it uses the final threshold and interval.
        TopazManager.uploadScheduler = new UploadScheduler(TopazManager.eventCountThreshold, TopazManager.uploadInterval);
        // The class lock and the null check create a tracker only if none is set. The tracker
        // starts from 0 and then loads the stored total from its own preferences file.
        synchronized (TopazManager.class) {
            if (TopazManager.totalTimePlayedTracker == null) {
                TotalTimePlayedTracker tracker = new TotalTimePlayedTracker(0);
                SharedPreferences preferences = context.getSharedPreferences("TopazTotalTimePlayedTracker", Context.MODE_PRIVATE);
                tracker.preferences = preferences;
                tracker.loadTotalTime();
                TopazManager.totalTimePlayedTracker = tracker;
            }
        }
        // AnalyticsManager's singleton builds the header each time createHeader is called, so
        // later header changes are picked up.
        TopazManager.headerProvider = (HeaderProvider) (new HeaderProvider() {
            @Override
            public final Map createHeader() {
                return AnalyticsManager.Companion.getInstance().createHeader();
            }
        });
    }

    @Override
    public void endSession(final Context context) {

        TopazBackend backend = TopazManager.backend;
        if (backend == null) {
            TopazManager.enqueue(() -> TopazManager.backend.endSession());
        } else {
            backend.endSession();
        }
        // The tracker and the scheduler are read without null checks, so endSession needs a prior
        // startSession.
        TotalTimePlayedTracker tracker = TopazManager.totalTimePlayedTracker;
        synchronized (tracker) {
            // Adds the time of this session to the stored total
            long totalTimePlayed = tracker.totalTimePlayed;
            // For example, a stored total of 60000 ms, a session start of 1000 and a current time
            // of 31000 give 90000, which is then saved with apply.
            tracker.totalTimePlayed = System.currentTimeMillis() - tracker.sessionStartTime + totalTimePlayed;
            SharedPreferences.Editor editor = ((SharedPreferences) tracker.preferences).edit();
            editor.putLong("TOTAL_TIMED_PLAYED_KEY", tracker.totalTimePlayed);
            editor.apply();
        }
        UploadScheduler scheduler = TopazManager.uploadScheduler;
        // Removes the pending upload callback and resets the event count, so the next session
        // counts from zero.
        synchronized (scheduler) {
            scheduler.handler.removeCallbacks(scheduler.uploadRunnable);
            scheduler.isScheduled = false;
            scheduler.eventCount = 0;
        }
    }

    @Override
    public void trackScreen(final String screenName) {

        TopazBackend backend = TopazManager.backend;
        if (backend == null) {
            TopazManager.enqueue(() -> TopazManager.backend.trackScreen(screenName));
        } else {
            backend.trackScreen(screenName);
        }

        TopazManager.uploadScheduler.onEventTracked();

    }

    public final void triggerAllEventsUpload() {
        TopazManager.flush();
    }

    private final boolean runningOnDebugMode;
    private final String topazAppId;
    private final boolean singleActivity;
    private final Integer topazEventCountThreshold;
    private final Long topazUploadInterval;


    /**
     * The Integer and Long settings may be null to keep TopazManager's values. The app ID, debug
     * flag and single-activity flag are used only when startSession queues the init action.
     */
    public TopazAnalytics(boolean singleActivity, TopazPlatform platform, boolean runningOnDebugMode, String topazAppId, Integer topazEventCountThreshold, Long topazUploadInterval) {

        this.singleActivity = singleActivity;
        this.platform = platform;
        this.runningOnDebugMode = runningOnDebugMode;
        this.topazAppId = topazAppId;
        this.topazEventCountThreshold = topazEventCountThreshold;
        this.topazUploadInterval = topazUploadInterval;

    }
}

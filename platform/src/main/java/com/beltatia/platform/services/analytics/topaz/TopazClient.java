/*
 * Static entry point for the Topaz analytics session, shared by the whole process through static
 * fields. init builds the upload scheduler and play-time tracker at once, but creates the
 * LocalyticsSession inside a task posted to the main looper. Until that task runs, every call that
 * needs the session is posted to the same queue and later run under the class lock. Because the
 * main looper runs posts in order, calls made after init reach the new session. Open and close
 * drive the session together with both timers, tagging feeds the scheduler's event count, and
 * uploads run on one background thread.
 */
package com.beltatia.platform.services.analytics.topaz;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.beltatia.platform.services.analytics.OnSessionCloseListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public final class TopazClient {
    private static LocalyticsSession session;
    private static Context appContext;
    private static SessionHeaderCreator sessionHeaderCreator;
    /**
     * A single worker thread, so uploads run one at a time in submission order.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(1);
    private static TopazTotalTimePlayedTracker timePlayedTracker;
    private static SessionUploadScheduler scheduler;
    /**
     * Main-looper handler set in the static block; every deferred call goes through it.
     */
    private static final Handler uiThreadHandler;

    @NonNull
    public static DefaultHttpClient getHttpClient() {
        // Returns a new client on each call; nothing here caches it.
        return new DefaultHttpClient();
    }

    @NonNull
    public static HttpPost getHttpPost(String url) {
        return new HttpPost(url);
    }

    public static HttpURLConnection getHttpURLConnection(String url) throws IOException {
        URL urlObject = new URL(url);
        // openConnection does not connect yet. A URL whose protocol does not yield an
        // HttpURLConnection fails this cast with ClassCastException, and a malformed URL throws an
        // IOException subclass.
        return (HttpURLConnection) urlObject.openConnection();
    }

    public static void forwardCustomerValue(String identifier, String value) {
        setCustomerValueIfSession(identifier, value);
    }

    public static void forwardTagEvent(String eventName, Map<String, String> attributes, List<String> customerIds, long passedInRealTime) {
        tagEventIfSession(eventName, attributes, customerIds, passedInRealTime);
    }

    public static void forwardTagScreen(String screenName) {
        tagScreenIfSession(screenName);
    }

    public static void runQueuedTask(Runnable runnable) {
        runInSyncBlock(runnable);
    }

    public static SessionHeaderCreator getSessionHeaderCreator() {
        return sessionHeaderCreator;
    }

    public static HandlerThread getHandlerThread(String name) {
        HandlerThread handlerThread = new HandlerThread(name, 10);
        // Started before it is returned, so its Looper can be taken straight away.
        handlerThread.start();
        return handlerThread;
    }

    public static void init(Context context, SupportedPlatforms platforms, boolean useAdvertisingTracking, String topazAddress, boolean enableSoImplant, OnSessionCloseListener onSessionCloseListener, TopazIdentification topazConfig, AnalyticsTelemetry clientTelemetry) {
        // Same as the full overload with isSingleActivityApp set to true.
        init(context, true, platforms, useAdvertisingTracking, topazAddress, enableSoImplant, onSessionCloseListener, topazConfig, clientTelemetry);
    }

    public static void init(Context context, boolean isSingleActivityApp, SupportedPlatforms platforms, boolean useAdvertisingIdentifier, String topazAddress, boolean enableGoogleAppsetTracking, OnSessionCloseListener onSessionCloseListener, TopazIdentification topazConfig, AnalyticsTelemetry clientTelemetry) {
        // session is only assigned inside the posted task; scheduler is set synchronously below,
        // so a second init before that task has run only opens the coming session.
        if (session != null) return;
        if (scheduler != null) {
            open();
            return;
        }
        // Only the application context is kept, so an Activity passed in is not held by the static
        // field.
        appContext = context.getApplicationContext();
        scheduler = new SessionUploadScheduler();
        // The tracker is built from the caller's context and starts counting play time from now.
        initializeTopazTotalTimePlayedTracker(context);
        addToUiThreadQueue(
            () -> {
                // Runs on the main thread under the class lock; the lambda reads appContext when
                // it runs, not when it is posted.
                session = new LocalyticsSession(
                    appContext, topazAddress, platforms, useAdvertisingIdentifier, enableGoogleAppsetTracking,
                    onSessionCloseListener, topazConfig, clientTelemetry
                );
                session.setIsSingleActivityApp(isSingleActivityApp);
                // This open both opens the new session and starts the scheduler and tracker
                // timers.
                open();
            }
        );
    }

    public static void setSessionHeaderCreator(SessionHeaderCreator headerCreator) {
        sessionHeaderCreator = headerCreator;
    }

    public static boolean isInitialized() {
        // Stays false from init until the posted session task has run.
        return session != null;
    }

    public static void close(List<String> customerIds) {
        LocalyticsSession currentSession = session;
        // Without a session the close is deferred; if the session still does not exist when the
        // task runs, closeSession does nothing.
        if (currentSession == null) {
            addToUiThreadQueue(
                () -> closeSession(customerIds)
            );
        } else {
            currentSession.close(customerIds);
        }
        // The timers stop at once even when the session close is deferred, so play time is saved
        // and the upload loop ends now.
        TopazTotalTimePlayedTracker localTracker = timePlayedTracker;
        if (localTracker != null) {
            localTracker.stopTimer();
        }
        SessionUploadScheduler localScheduler = scheduler;
        if (localScheduler != null) {
            localScheduler.stopTimer();
        }
    }

    public static void close() {
        close(null);
    }

    public static void open(List<String> customerIds) {
        LocalyticsSession currentSession = session;
        if (currentSession == null) {
            addToUiThreadQueue(
                () -> openSession(customerIds)
            );
        } else {
            currentSession.open(customerIds);
        }
        // The tracker restarts its segment clock and reloads the saved total; the scheduler
        // ignores the call if its timer is already running.
        TopazTotalTimePlayedTracker localTracker = timePlayedTracker;
        if (localTracker != null) {
            localTracker.startTimer();
        }
        SessionUploadScheduler localScheduler = scheduler;
        if (localScheduler != null) {
            localScheduler.startTimer();
        }
    }

    public static void open() {
        open(null);
    }

    /**
     * Closes the current Topaz session, if one exists.
     */
    public static void closeSession(List<String> customerIds) {
        closeActiveSession(customerIds);
    }

    public static void openSession(List<String> customerIds) {
        openActiveSession(customerIds);
    }

    public static void setValueForIdentifier(String identifier, String value) {
        LocalyticsSession currentSession = session;
        if (currentSession == null) {
            addToUiThreadQueue(
                () -> forwardCustomerValue(identifier, value)
            );
        } else {
            currentSession.setCustomerData(identifier, value);
        }
    }

    public static void tagEvent(String eventName) {
        tagEvent(eventName, null);
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        tagEvent(eventName, attributes, null);
    }

    public static void tagEvent(String eventName, Map<String, String> attributes, List<String> customerIds) {
        // 0L is the timestamp passed when the caller gives none.
        tagEvent(eventName, attributes, customerIds, 0L);
    }

    public static void tagEvent(String eventName, Map<String, String> attributes, List<String> customerIds, long deadlineTimestamp) {
        LocalyticsSession currentSession = session;
        if (currentSession == null) {
            addToUiThreadQueue(
                () -> forwardTagEvent(eventName, attributes, customerIds, deadlineTimestamp)
            );
        } else {
            currentSession.tagEvent(eventName, attributes, customerIds, deadlineTimestamp);
        }
        // The event is counted at once even when its delivery is deferred, so 30 calls before the
        // session exists can already trigger an upload, which finds no session and sends nothing.
        SessionUploadScheduler localScheduler = scheduler;
        if (localScheduler != null) {
            localScheduler.trackTagEvent();
        }
    }

    public static void tagScreen(String screenName) {
        LocalyticsSession currentSession = session;
        if (currentSession == null) {
            addToUiThreadQueue(
                () -> forwardTagScreen(screenName)
            );
        } else {
            currentSession.tagScreen(screenName);
        }
        // Screens count toward the same 30-event threshold as events.
        SessionUploadScheduler localScheduler2 = scheduler;
        if (localScheduler2 != null) {
            localScheduler2.trackTagEvent();
        }
    }

    public static void triggerAllEventsUpload() {
        // The session upload runs on the worker thread, while the scheduler's counters are reset
        // on the calling thread straight away, before the upload has run.
        executorService.execute(
            () -> triggerSessionUpload()
        );
        SessionUploadScheduler localScheduler = scheduler;
        if (localScheduler != null) {
            localScheduler.trackUploadEvent();
        }
    }

    private static synchronized void initializeTopazTotalTimePlayedTracker(Context context) {
        // The null check under the class lock keeps one tracker across repeated init calls.
        if (timePlayedTracker == null) {
            timePlayedTracker = new TopazTotalTimePlayedTracker(context);
        }
    }



    public static void updateInstance() {
        LocalyticsSession currentSession = session;
        if (currentSession != null) {
            // Passes through only when a session exists; a call before then is dropped, not
            // queued.
            currentSession.updateInstance();
        }
    }

    public static void resetInternalState() {
        appContext = null;
        sessionHeaderCreator = null;
        // shutdown lets an upload already submitted finish; the new executor takes later uploads.
        executorService.shutdown();
        executorService = Executors.newFixedThreadPool(1);
        // A null token removes every pending post on the handler, including a queued session
        // creation and deferred calls.
        uiThreadHandler.removeCallbacksAndMessages(null);
        // With session and scheduler null, the next init runs the full setup again.
        session = null;
        scheduler = null;
        timePlayedTracker = null;
    }

    // Runs the task on the main thread while holding the class lock.
    private static void addToUiThreadQueue(Runnable runnable) {
        uiThreadHandler.post(
            () -> runQueuedTask(runnable)
        );
    }

    private static void runInSyncBlock(Runnable runnable) {
        synchronized (TopazClient.class) {
            // The lock makes a queued task exclusive with initializeTopazTotalTimePlayedTracker;
            // the public entry points do not take it.
            runnable.run();
        }
    }

    private static void closeActiveSession(List<String> customerIds) {
        // The field is read once into a local, so the null check and the call use the same
        // session.
        LocalyticsSession currentSession = session;
        if (currentSession != null) {
            currentSession.close(customerIds);
        }
    }

    private static void openActiveSession(List<String> customerIds) {
        LocalyticsSession currentSession = session;
        if (currentSession != null) {
            currentSession.open(customerIds);
        }
    }

    private static void setCustomerValueIfSession(String identifier, String value) {
        LocalyticsSession currentSession = session;
        if (currentSession != null) {
            currentSession.setCustomerData(identifier, value);
        }
    }

    private static void tagEventIfSession(String eventName, Map<String, String> attributes, List<String> customerIds, long passedInRealTime) {
        LocalyticsSession currentSession = session;
        if (currentSession != null) {
            currentSession.tagEvent(eventName, attributes, customerIds, passedInRealTime);
        }
    }

    private static void tagScreenIfSession(String screenName) {
        LocalyticsSession currentSession = session;
        if (currentSession != null) {
            currentSession.tagScreen(screenName);
        }
    }

    public static void triggerSessionUpload() {
        triggerUploadIfSession();
    }

    private static void triggerUploadIfSession() {
        LocalyticsSession currentSession = session;
        if (currentSession != null) {
            // Called on the upload worker thread through triggerSessionUpload.
            currentSession.triggerUploadMessage();
        }
    }

    static {
        // Bound to the main looper when the class loads.
        Handler handler = new Handler(Looper.getMainLooper());
        uiThreadHandler = handler;
    }
}

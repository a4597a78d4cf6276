/*
 * Runs one of many small deferred tasks, chosen by kind, each built from a target and an argument
 * that run casts to the types that kind expects. Most kinds pass both objects to a static helper
 * or a single method. Others complete a future or task source with a computed result or an error,
 * or set thread priority and policy before running a runnable. One releases a latch after an
 * upload, and one purges stored upload data from a local database. Three kinds check CrashGuard
 * first and skip their work for a class already listed as failed.
 */
package dorsavan.ads;

import adsmanager.core.WildlifeAdsManager;
import adsmanager.core.debug.LoadMonitorPanel;
import adsmanager.core.mediation.CurrentActivityTracker;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.HandlerThread;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.applovin.impl.mediation.MediationServiceImpl;
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.applovin.mediation.MaxAd;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.InitializationListener;
import com.unity3d.services.core.properties.SdkProperties;
import com.vungle.ads.internal.persistence.FilePreferences;
import com.beltatia.platform.services.deviceinfo.EglDeviceInfoGpuSource;
import com.beltatia.platform.services.purchases.PurchaseErrorResult;
import com.beltatia.platform.services.purchases.google.GoogleStore;
import com.beltatia.platform.services.purchases.google.InternalGooglePurchasesListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public final class TaskRunner2 implements Runnable {
    /**
     * Chooses the branch in run. Values 0 to 28 have their own case, and any other value runs the
     * default case.
     */
    public final int kind;
    /**
     * Meaning and type depend on kind. A target or argument of the wrong type throws
     * ClassCastException when run casts it.
     */
    public final Object target;
    public final Object argument;

    public TaskRunner2(int n, Object obj, Object obj2) {
        this.kind = n;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Registers the tracker's callbacks on the application.
                CurrentActivityTracker.registerCallbacks((Application) this.target, (CurrentActivityTracker) this.argument);
                return;
            case 1:
                ThreadSettings threadSettings = (ThreadSettings) this.target;
                Runnable runnable = (Runnable) this.argument;
                // Priority and StrictMode policy are set on whatever thread runs this task and are
                // not restored afterwards, so they stay in force for later work on that thread. A
                // null policy leaves the current one in place.
                android.os.Process.setThreadPriority(threadSettings.priority);
                StrictMode.ThreadPolicy threadPolicy = threadSettings.threadPolicy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                runnable.run();
                return;
            case 2:
                Callable callable = (Callable) this.target;
                // The argument holds the future. The callable's result sets it, and any Exception
                // is stored in it instead, so failures reach whoever waits on the future rather
                // than this thread.
                ResultFuture resultFuture = (ResultFuture) ((FutureHolder) this.argument).future;
                try {
                    resultFuture.set(callable.call());
                } catch (Exception e) {
                    resultFuture.setException(e);
                }
                return;
            case 3:
                EglDeviceInfoGpuSource.awaitRendererThenRun((EglDeviceInfoGpuSource) this.target, (IntProvider) this.argument);
                return;
            case 4:
                // Only the entry's key is used, as the observer that receives the state. Its value
                // is ignored.
                Map.Entry entry = (Map.Entry) this.target;
                ((StateObserver) entry.getKey()).accept((ObservedState) this.argument);
                return;
            case 5:
                ((IntentHandler) this.target).handle((Intent) this.argument);
                return;
            case 6:
                // Hands the preferences and the map to its static helper.
                FilePreferences.a((FilePreferences) this.target, (HashMap) this.argument);
                return;
            case 7:
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.target;
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.argument;
                try {
                    // The result of the messaging object's call completes the task. Any Exception
                    // fails the task instead of being thrown here.
                    taskCompletionSource.setResult(firebaseMessaging.a());
                    return;
                } catch (Exception e) {
                    taskCompletionSource.setException(e);
                    return;
                }
            case 8:
                // Kinds 8 and 9 hand the same sort of work to two GoogleStore classes from
                // different packages.
                GoogleStore.runProductsListUpdate((GoogleStore) this.target, (IntProvider) this.argument);
                return;
            case 9:
                com.beltatia.platform.services.purchases.legacy.google.GoogleStore.startProductsListUpdateTask((com.beltatia.platform.services.purchases.legacy.google.GoogleStore) this.target, (IntProvider) this.argument);
                return;
            case 10:
                ((ResumableTask) this.target).resume((ResumeContext) this.argument, Unit.INSTANCE);
                return;
            case 11:
                ResultSupplier resultSupplier = (ResultSupplier) this.target;
                TaskCompletionSource taskCompletionSource2 = (TaskCompletionSource) this.argument;
                try {
                    // Same pattern as kind 7, using the supplier's computed value.
                    taskCompletionSource2.setResult(resultSupplier.compute());
                    return;
                } catch (Exception e) {
                    taskCompletionSource2.setException(e);
                    return;
                }
            case 12:
                AppEventQueue appEventQueue = (AppEventQueue) this.target;
                com.facebook.appevents.d flushTrigger = (com.facebook.appevents.d) this.argument;
                // Skipped entirely once AppEventQueue is listed as failed. Any Throwable from the
                // flush goes to recordFailure rather than propagating.
                if (!CrashGuard.failedClasses.contains(AppEventQueue.class)) {
                    try {
                        // The flush receives a new list copied from pendingEvents, not the
                        // collection itself.
                        appEventQueue.flush(new ArrayList<>(appEventQueue.pendingEvents), flushTrigger);
                        return;
                    } catch (Throwable t) {
                        CrashGuard.recordFailure(AppEventQueue.class, t);
                        return;
                    }
                }
                return;
            case 13:
                // Hands the product list to the listener's static dispatcher.
                InternalGooglePurchasesListener.dispatchProductsUpdateFinished((InternalGooglePurchasesListener) this.target, (List) this.argument);
                return;
            case 14:
                com.beltatia.platform.services.purchases.legacy.google.InternalGooglePurchasesListener.relayProductsUpdateFinished((com.beltatia.platform.services.purchases.legacy.google.InternalGooglePurchasesListener) this.target, (List) this.argument);
                return;
            case 15:
                InternalGooglePurchasesListener.dispatchPurchaseError((InternalGooglePurchasesListener) this.target, (PurchaseErrorResult) this.argument);
                return;
            case 16:
                com.beltatia.platform.services.purchases.legacy.google.InternalGooglePurchasesListener.relayPurchaseError((com.beltatia.platform.services.purchases.legacy.google.InternalGooglePurchasesListener) this.target, (com.beltatia.platform.services.purchases.legacy.PurchaseErrorResult) this.argument);
                return;
            case 17:
                JobService jobService = (JobInfoSchedulerService) this.target;
                JobParameters jobParameters = (JobParameters) this.argument;
                int schedulerInit = JobInfoSchedulerService.a;
                // Passing false tells the scheduler not to reschedule this job.
                jobService.jobFinished(jobParameters, false);
                return;
            case 18:
                // Passes the activity and the manager to the panel's deferred show.
                LoadMonitorPanel.showIfEnabledDeferred((Activity) this.target, (WildlifeAdsManager) this.argument);
                return;
            case 19: {
                // Removes the given upload blobs together with their events, attributes and closed sessions
                UploadCleaner uploadCleaner = (UploadCleaner) this.target;
                ArrayList blobKeys = (ArrayList) this.argument;
                LocalDatabase database = uploadCleaner.database;
                int logLevel = DebugLog.level;
                LinkedList sessionIds = new LinkedList();
                HashSet blobIds = new HashSet();
                Cursor cursor = null;
                try {
                    // One ? per key binds each key as a separate argument; three keys give IN
                    // (?,?,?).
                    ArrayList placeholders = new ArrayList();
                    for (int i = 0; i < blobKeys.size(); i++) {
                        placeholders.add("?");
                    }
                    // Reads only the link row id, event and blob columns, filtered to the given
                    // blob keys.
                    cursor = database.query("upload_blob_events", new String[]{"_id", "events_key_ref", "upload_blobs_key_ref"}, "upload_blobs_key_ref IN (" + TextUtils.join(",", placeholders) + ")", (String[]) blobKeys.toArray(new String[0]), null, null);
                    int blobKeyColumn = cursor.getColumnIndexOrThrow("upload_blobs_key_ref");
                    int idColumn = cursor.getColumnIndexOrThrow("_id");
                    int eventKeyColumn = cursor.getColumnIndexOrThrow("events_key_ref");
                    logLevel = DebugLog.level;
                    // For each link row: the link is removed, its blob id remembered and the
                    // event's attributes removed. For a close event, its session history is also
                    // removed and its session id kept. The event row itself is removed last.
                    while (cursor.moveToNext()) {
                        long blobId = cursor.getLong(blobKeyColumn);
                        long rowId = cursor.getLong(idColumn);
                        long eventId = cursor.getLong(eventKeyColumn);
                        database.delete("upload_blob_events", "_id = ?", new String[]{Long.toString(rowId)});
                        blobIds.add(blobId);
                        database.delete("attributes", "events_key_ref = ?", new String[]{Long.toString(eventId)});
                        Cursor eventCursor = null;
                        try {
                            HandlerThread workerThread = BackgroundWorker.handlerThread;
                            // Matches only when the event's name equals the close-event name, so
                            // other events leave their session alone.
                            eventCursor = database.query("events", new String[]{"session_key_ref"}, "_id = ? AND event_name = ?", new String[]{Long.toString(eventId), "com.localytics.android:close"}, null, null);
                            if (eventCursor.moveToFirst()) {
                                database.delete("event_history", "session_key_ref = ?", new String[]{Long.toString(eventCursor.getLong(eventCursor.getColumnIndexOrThrow("session_key_ref")))});
                                sessionIds.add(Long.valueOf(eventCursor.getLong(eventCursor.getColumnIndexOrThrow("session_key_ref"))));
                            }
                        } catch (Exception e) {
                            // A failure here is swallowed for this row only, so the event is still
                            // deleted below and the loop continues.
                            logLevel = DebugLog.level;
                        } finally {
                            if (eventCursor != null) {
                                eventCursor.close();
                            }
                        }
                        database.delete("events", "_id = ?", new String[]{Long.toString(eventId)});
                    }
                } catch (Exception e) {
                    // An outer failure stops the scan, but the blob and session deletions below
                    // still run for the ids gathered so far.
                    logLevel = DebugLog.level;
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Blobs and sessions are deleted only after the link rows and events that refer to
                // them. The HashSet drops a blob id repeated across rows. A repeated session id
                // simply deletes nothing the second time. A failure here skips the rest of both
                // loops.
                try {
                    Iterator it = blobIds.iterator();
                    while (it.hasNext()) {
                        database.delete("upload_blobs", "_id = ?", new String[]{Long.toString(((Long) it.next()).longValue())});
                    }
                    Iterator it2 = sessionIds.iterator();
                    while (it2.hasNext()) {
                        database.delete("sessions", "_id = ?", new String[]{Long.toString(((Long) it2.next()).longValue())});
                    }
                } catch (Exception e) {
                    logLevel = DebugLog.level;
                    e.printStackTrace();
                }
                logLevel = DebugLog.level;
                return;
            }
            case 20:
                MaxFullscreenAdImpl maxFullscreenAdImpl = (MaxFullscreenAdImpl) this.target;
                MaxFullscreenAdImpl.p(maxFullscreenAdImpl, (Long) this.argument);
                return;
            case 21:
                MaxFullscreenAdImpl.b.d((MaxFullscreenAdImpl.b) this.target, (MaxAd) this.argument);
                return;
            case 22:
                MaxFullscreenAdImpl.b.e((MaxFullscreenAdImpl.b) this.target, (com.applovin.impl.g3) this.argument);
                return;
            case 23:
                MediationServiceImpl.b.a((MediationServiceImpl.b) this.target, (MaxAd) this.argument);
                return;
            case 24:
                View view = (View) this.target;
                InputViewObserver inputViewObserver = (InputViewObserver) this.argument;
                // Skipped once InputViewObserver is listed as failed. Only EditText views are
                // passed to the observer; other views are ignored.
                if (!CrashGuard.failedClasses.contains(InputViewObserver.class)) {
                    try {
                        if (view instanceof EditText) {
                            inputViewObserver.observe(view);
                        }
                        return;
                    } catch (Throwable t) {
                        CrashGuard.recordFailure(InputViewObserver.class, t);
                        return;
                    }
                }
                return;
            case 25:
                String str = (String) this.target;
                com.facebook.appevents.g appEvent = (com.facebook.appevents.g) this.argument;
                Set set = CrashGuard.failedClasses;
                // Two nested guards: the task is skipped if either CustomEventLogger or
                // TaskScheduler is listed as failed. A Throwable from scheduling is recorded
                // against TaskScheduler, and one from building the list is recorded against
                // CustomEventLogger.
                if (!set.contains(CustomEventLogger.class)) {
                    try {
                        TaskScheduler taskScheduler = TaskScheduler.instance;
                        List events = ListUtils.listOf(appEvent);
                        if (!set.contains(TaskScheduler.class)) {
                            try {
                                // Schedules the events under the custom app events category,
                                // together with the target string.
                                TaskScheduler.instance.schedule(EventCategory.CUSTOM_APP_EVENTS, str, events);
                                return;
                            } catch (Throwable t) {
                                CrashGuard.recordFailure(TaskScheduler.class, t);
                                return;
                            }
                        }
                        return;
                    } catch (Throwable t) {
                        CrashGuard.recordFailure(CustomEventLogger.class, t);
                        return;
                    }
                }
                return;
            case 26:
                EventSender eventSender = (EventSender) this.target;
                CountDownLatch countDownLatch = (CountDownLatch) this.argument;
                try {
                    TransportBinding binding = eventSender.transport;
                    DeliveryPriority priority = DeliveryPriority.HIGHEST;
                    // The upload uses the target obtained with the highest delivery priority.
                    TransportTarget prioritized = ((TransportTarget) binding.target).withPriority(priority);
                    TransportHost.getInstance().uploader.upload(prioritized, 1);
                } catch (Exception unused) {
                    // Upload failures are ignored; the latch is released regardless
                }
                // Counted down after the try whether or not the upload succeeded, so a thread
                // waiting on the latch is not left blocked by a failed upload.
                countDownLatch.countDown();
                return;
            case 27:
                ((TypefaceCallback) this.target).onTypefaceLoaded((Typeface) this.argument);
                return;
            case 28:
                SdkProperties.c((InitializationListener) this.target, (String) this.argument);
                return;
            default:
                SdkProperties.b((IUnityAdsInitializationListener) this.target, (String) this.argument);
                return;
        }
    }
}

/*
 * Packs many unrelated small jobs into one Runnable. The constructor stores a target object and an
 * integer kind, and run switches on kind, casts target to the type that case expects, and performs
 * that job. The jobs include an auto-scroll animation frame, starting a delegated WorkManager
 * worker, polling Room's invalidation log, recording session start data in SharedPreferences,
 * batching unlinked events into an upload blob, draining a task scheduler, rebuilding a toolbar
 * menu and several one-call forwards. Some cases re-post this same instance through
 * postOnAnimation, postDelayed or an executor, so one object drives a repeating loop. Kind and
 * target must match, or run fails with a ClassCastException at the cast.
 */
package dorsavan.ads;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.work.CoroutineWorker;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.google.android.gms.common.ConnectionResult;
import com.mbridge.msdk.nativex.view.RollingBCView;
import com.eldatec.libs.core.DeviceInfoRetriever;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;

// Runnable that performs one of several tasks on target, chosen by kind.
public final class TaskRunner implements Runnable {

    /**
     * Selects the case in run. Values 0 through 28 have their own cases, and every other value
     * falls to the default sign-in failure case.
     */
    public final int kind;
    /**
     * Object the chosen case acts on. Each case casts it to its own expected type, so the type
     * must agree with kind.
     */
    public final Object target;

    /**
     * Pairs any target with any kind without checking them; a mismatch only shows when run casts
     * target.
     */
    public TaskRunner(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Shortcut for kind 21. The cast requires the provider to also be an AbstractFunction,
     * otherwise construction throws ClassCastException.
     */
    public TaskRunner(IntProvider target) {
        this.kind = 21;
        this.target = (AbstractFunction) target;
    }

    /**
     * Loop behind kind 16: it takes tasks from the TaskScheduler target one at a time and runs
     * each one until awaitTaskToRun returns null. If a task throws, this same runner is
     * resubmitted to the scheduler's executor before the exception propagates, so another thread
     * takes over draining while this one unwinds.
     */
    private void drainQueue() {
        while (true) {
            TaskScheduler queue = (TaskScheduler) target;
            ScheduledTask task;
            synchronized (queue) {
                // awaitTaskToRun is called while holding the scheduler's monitor, and the monitor
                // is released before the task runs, so the task itself runs unlocked.
                task = queue.awaitTaskToRun();
            }
            // Null means there is nothing to run now, and this drain pass ends.
            if (task == null) {
                return;
            }
            ScheduledTaskQueue scope = task.queue;
            // A task without a queue fails fast here with NullPointerException, before any logging
            // or running.
            Objects.requireNonNull(scope);
            TaskScheduler runner = (TaskScheduler) target;

            // startNanos stays -1 unless FINE logging is on, and it is only read inside logging
            // branches, so the sentinel never reaches a printed duration.
            long startNanos = -1L;
            boolean logging = TaskScheduler.logger.isLoggable(Level.FINE);
            if (logging) {
                startNanos = System.nanoTime();
                GamesErrors.log(task, scope, "starting");
            }

            // success is set only after runTask returns, so the finally block can tell a normal
            // return from a thrown exception without catching it.
            boolean success = false;
            try {
                TaskScheduler.runTask(runner, task);
                success = true;
            } finally {
                if (success) {
                    if (logging) {
                        long elapsed = System.nanoTime() - startNanos;
                        GamesErrors.log(task, scope, "finished run in " + GamesErrors.formatDuration(elapsed));
                    }
                } else {
                    // Hand the drain loop to another thread before the failure propagates.
                    try {
                        ((ThreadPoolExecutor) runner.backend.executor).execute(this);
                    } finally {
                        // The failure is logged in a nested finally, so it is still written if
                        // execute itself throws, for example when the pool rejects the submission.
                        if (logging) {
                            long elapsed = System.nanoTime() - startNanos;
                            GamesErrors.log(task, scope, "failed a run in " + GamesErrors.formatDuration(elapsed));
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the first column of every log row flagged invalidated = 1 to a set of table ids,
     * closing the cursor even when reading throws. The tracker's cleanup statement runs only when
     * at least one id was found, which skips a write when nothing changed. Case 9 calls this while
     * holding the database read lock, and when db.f is set it wraps the call in a transaction, so
     * the read and the cleanup commit together.
     */
    public HashSet readInvalidatedTableIds() {
        HashSet ids = new HashSet();
        Cursor cursor = ((TableInvalidationTracker) target).database.i(
                new QuerySpec("SELECT * FROM room_table_modification_log WHERE invalidated = 1;", 4));
        try {
            while (cursor.moveToNext()) {
                // Column 0 is taken as the table id, and the set drops duplicate ids.
                ids.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        if (!ids.isEmpty()) {
            ((TableInvalidationTracker) target).cleanupStatement.executeUpdateDelete();
        }
        return ids;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: { // one auto-scroll animation step
                // Runs one frame of auto-scrolling. It returns if animating was cleared, resets
                // the ramp on the first frame, and ends once the ramp-down is over or
                // shouldAnimate refuses. Otherwise it sends one cancel touch if requested, scrolls
                // by a computed delta and re-posts itself.
                ListAutoScroller manager = (ListAutoScroller) target;
                main main = manager.targetView;
                RampScroller scroller = manager.scroller;
                if (!manager.animating) {
                    return;
                }

                // On the first frame after a start, the time fields are set to now and stopTime to
                // -1, meaning no stop has been requested. deltaTime becomes non-zero here, which
                // the delta check below relies on.
                if (manager.needsReset) {
                    manager.needsReset = false;
                    long now = AnimationUtils.currentAnimationTimeMillis();
                    scroller.startTime = now;
                    scroller.stopTime = -1L;
                    scroller.deltaTime = now;
                    scroller.stopValue = 0.5f;
                }

                boolean more;
                // A positive stopTime means a stop was requested, and scrolling continues through
                // rampDownDuration after it. For example, stopTime 1000 with a ramp of 500 keeps
                // going until time 1500.
                if (scroller.stopTime > 0L
                        && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration) {
                    more = false;
                } else {
                    more = manager.shouldAnimate();
                }

                if (!more) {
                    // Clearing animating makes any later posted run of this runner return at its
                    // first check.
                    manager.animating = false;
                    return;
                }

                // Action 3 is MotionEvent.ACTION_CANCEL. It is sent once, so the view ends any
                // touch gesture in progress before the list is moved programmatically.
                if (manager.needsCancel) {
                    manager.needsCancel = false;
                    long now = SystemClock.uptimeMillis();
                    MotionEvent cancel = MotionEvent.obtain(now, now, 3, 0.0f, 0.0f, 0);
                    main.onTouchEvent(cancel);
                    cancel.recycle();
                }

                if (scroller.deltaTime != 0L) {
                    long now = AnimationUtils.currentAnimationTimeMillis();
                    float progress = scroller.valueAt(now);
                    long elapsed = now - scroller.deltaTime;
                    scroller.deltaTime = now;
                    // The speed factor is 4p - 4p² where p = valueAt(now): it is 1.0 at p 0.5 and
                    // 0 at p 0 or 1. It is multiplied by the elapsed milliseconds and
                    // targetVelocity and then truncated to an int. For example, p 0.5 over 16 ms
                    // with velocity 0.25 scrolls 4 pixels.
                    int dy = (int) (((-(progress * progress) * 4.0f) + (4.0f * progress)) * elapsed * scroller.targetVelocity);
                    manager.targetList.scrollListBy(dy);
                    WeakHashMap views = ViewSupport.viewMap;
                    // Re-posting to the view's next animation frame keeps the loop running until
                    // one of the stop checks above returns.
                    main.postOnAnimation(this);
                    return;
                }

                // Reached only when deltaTime is still 0, meaning no start time was recorded.
                Errors.fail("Cannot compute scroll delta before calling start()");
                return;
            }

            case 1: { // starts the delegate worker once its constraints are met
                // Reads the delegate class name from the input data, builds the delegate through
                // the worker factory, loads this work's spec and starts the delegate only if all
                // its constraints are met right now. Every other path completes worker.d with a
                // failure or retry result.
                ConstraintTrackingWorker worker = (ConstraintTrackingWorker) target;
                String delegateName = worker.getInputData()
                        .b("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
                // A missing or empty class name fails the work outright instead of retrying it.
                if (TextUtils.isEmpty(delegateName)) {
                    WorkLog.get().error(ConstraintTrackingWorker.f, "No worker to delegate to.");
                    worker.d.set(new FailureResult());
                    return;
                }

                ListenableWorker delegate = worker.getWorkerFactory().a(
                            worker.getApplicationContext(),
                            delegateName,
                            worker.a);
                // The delegate is stored in worker.e before the null check, so e is null when the
                // factory could not build one.
                worker.e = delegate;
                if (delegate == null) {
                    WorkLog.get().debug(ConstraintTrackingWorker.f, "No worker to delegate to.");
                    worker.d.set(new FailureResult());
                    return;
                }

                WorkSpecRecord spec = WorkRuntime.getInstance(worker.getApplicationContext())
                            .workDatabase
                            .n()
                            .getWorkSpec(worker.getId().toString());
                // Without a stored spec for this id, the constraints cannot be checked, so the
                // work fails.
                if (spec == null) {
                    worker.d.set(new FailureResult());
                    return;
                }

                ConstraintsTracker tracker = new ConstraintsTracker(
                            worker.getApplicationContext(),
                            worker.getTaskExecutor(),
                            worker);
                // The tracker is given only this one spec, so areAllConstraintsMet below judges
                // only this work id.
                tracker.replace(Collections.singletonList(spec));

                if (tracker.areAllConstraintsMet(worker.getId().toString())) {
                    WorkLog.get().debug(
                                ConstraintTrackingWorker.f,
                                TextConcat.join("Constraints met for delegate ", delegateName));
                    try {
                        ListenableResult future = worker.e.startWork();
                        // The listener runs on the background executor once the delegate's future
                        // completes.
                        future.addListener(
                                    new IndexedRunnable(worker, false, future, 3),
                                    worker.getBackgroundExecutor());
                        return;
                    } catch (Throwable t) {
                        WorkLog logger = WorkLog.get();
                        String tag = ConstraintTrackingWorker.f;
                        Throwable[] throwables = new Throwable[] { t };
                        logger.debug(tag, MessageFormatter.join(
                            "Delegated worker ", delegateName, " threw exception in startWork."), throwables);

                        // Under worker.b, flag c decides the outcome of a startWork exception:
                        // false gives failure, and true gives retry with the unmet-constraints
                        // message.
                        Object lock = worker.b;
                        synchronized (lock) {
                            if (!worker.c) {
                                worker.d.set(new FailureResult());
                                return;
                            }

                            WorkLog.get().debug(tag, "Constraints were unmet, Retrying.");
                            worker.d.set(new RetryResult());
                            return;
                        }
                    }
                }

                // Constraints are not met at this moment, so the work is retried rather than
                // failed.
                WorkLog logger = WorkLog.get();
                String tag = ConstraintTrackingWorker.f;
                logger.debug(tag, MessageFormatter.join(
                    "Constraints not met for delegate ", delegateName, ". Requesting retry."));
                worker.d.set(new RetryResult());
                return;
            }

            case 2: { // cancels the job once the future was cancelled
                // Passes cancellation from the future to the coroutine job. Only a CancelledState
                // value cancels the job, with a null cause; any other value leaves the job alone.
                CoroutineWorker worker = (CoroutineWorker) target;
                if (worker.getFuture$work_runtime_ktx_release().value instanceof CancelledState) {
                    ((CancellableJob) worker.getJob$work_runtime_ktx_release()).cancel(null);
                }
                return;
            }

            case 3: {
                // First releases the view from the container's transition, then marks the
                // animation complete.
                ViewTransitionEnd transition = (ViewTransitionEnd) target;
                transition.container.endViewTransition(transition.view);
                transition.animation.complete();
                return;
            }

            case 4: {
                ArrayList callbacks = (ArrayList) target;
                // 4 is the value of View.INVISIBLE, passed together with the target list.
                TransitionViews.setVisibility(4, callbacks);
                return;
            }

            case 5: {
                androidx.fragment.app.g dialog = (androidx.fragment.app.g) target;
                dialog.b.onDismiss(dialog.j);
                return;
            }

            case 6: {
                // Clears hoverResolver, then recomputes the drawable state so the view reflects
                // the reset.
                main view = (main) target;
                view.hoverResolver = null;
                view.drawableStateChanged();
                return;
            }

            case 7: {
                androidx.fragment.app.f lock = (androidx.fragment.app.f) target;
                lock.d();
                return;
            }

            case 8: {
                androidx.fragment.app.t manager = (androidx.fragment.app.t) target;
                manager.x(true);
                return;
            }

            case 9: { // reads invalidated table ids while holding the database close lock
                // Polls the invalidation log. It returns early unless the tracker is initialized,
                // a refresh is pending and no transaction is open on the writable database.
                // Otherwise it reads the changed table ids.
                TableInvalidationTracker invalidation = (TableInvalidationTracker) target;
                // The lock is released in the outer finally, which also covers each early return
                // below.
                Lock readLock = invalidation.database.h.readLock();
                Set tableIds = null;
                try {
                    try {
                        readLock.lock();
                        if (!invalidation.ensureInitialized()) {
                            return;
                        }
                        // compareAndSet clears the pending flag atomically, so when several runs
                        // race, only one goes on to read the log.
                        if (!invalidation.pendingRefresh.compareAndSet(true, false)) {
                            return;
                        }
                        // An open transaction on the writable database makes this run return
                        // without reading.
                        if (((SQLiteDatabase) ((TableInvalidationTracker) target).database.c.getWritableDatabase().delegate)
                                .inTransaction()) {
                            return;
                        }

                        WorkDatabase db = ((TableInvalidationTracker) target).database;
                        // When db.f is true, the read and cleanup run inside one transaction,
                        // marked successful only if readInvalidatedTableIds returns normally.
                        if (db.f) {
                            SupportDatabase writableDB = db.c.getWritableDatabase();
                            writableDB.beginTransaction();
                            try {
                                tableIds = readInvalidatedTableIds();
                                writableDB.setTransactionSuccessful();
                            } finally {
                                writableDB.endTransaction();
                            }
                        } else {
                            tableIds = readInvalidatedTableIds();
                        }
                    } catch (IllegalStateException | SQLiteException exception) {
                        // A closed or failing database is logged and leaves tableIds null, so the
                        // observer step below is skipped.
                        Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", exception);
                    }
                } finally {
                    readLock.unlock();
                }

                // Observers are looked at only when at least one table id came back.
                if (tableIds != null && !tableIds.isEmpty()) {
                    Object lock = invalidation.observerMap;
                    synchronized (lock) {
                        SafeMapIterator entries = (SafeMapIterator) invalidation.observerMap.iterator();
                        if (!entries.hasNext()) {
                            return;
                        }
                        TableObserverWrapper observer = (TableObserverWrapper) ((Map.Entry) entries.next()).getValue();
                        observer.getClass();
                        throw null;
                    }
                }
                return;
            }

            case 10: {
                // Swaps pendingData for NOT_SET under dataLock, then calls setValue after the lock
                // is released. setValue therefore runs without holding dataLock, and NOT_SET marks
                // the pending value as taken.
                ObservableData loader = (ObservableData) target;
                Object task;
                synchronized (loader.dataLock) {
                    task = loader.pendingData;
                    loader.pendingData = ObservableData.NOT_SET;
                }
                loader.setValue(task);
                return;
            }

            case 11: { // records session start data and publishes it as attributes
                // All preference updates run while synchronized on the tracker. startFuture is
                // then completed with null outside the lock, marking that the attributes are in
                // place.
                SessionTracker async = (SessionTracker) target;
                Object result;
                synchronized (async) {
                    SharedPreferences prefs = async.getPreferences();
                    SharedPreferences.Editor edit = prefs.edit();
                    // Dates are kept as yyyy-MM-dd strings, so detecting a new day below is a
                    // plain string comparison.
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyy-MM-dd",
                            Locale.US);
                    SimpleTimeZone utc = new SimpleTimeZone(2, "UTC");
                    format.setTimeZone(utc);
                    String today = format.format(Calendar.getInstance().getTime());

                    // FIRSTRUN defaults to true, so on the first launch dd starts at 1, and
                    // last_access and activation_date are set to today.
                    if (prefs.getBoolean("FIRSTRUN", true)) {
                        edit.putBoolean("FIRSTRUN", false);
                        edit.putInt("dd", 1);
                        edit.putString("last_access", today);
                        DeviceIdentifiers.initialize(async.context);
                        edit.putString("fiu", (String) DeviceIdentifiers.ids.get("fiu"));
                        edit.putString("activation_date", today);
                        edit.apply();
                    }

                    boolean dirty = false;
                    // Each first-install key is written only when absent, so it keeps the value
                    // from the earliest run. dirty avoids an extra apply when both keys already
                    // exist.
                    if (!prefs.contains("first_install_version_name")) {
                        edit.putString(
                                    "first_install_version_name",
                                    DeviceInfoRetriever.getAppVersionName(async.context));
                        dirty = true;
                    }
                    if (!prefs.contains("first_install_version_code")) {
                        edit.putString(
                                    "first_install_version_code",
                                    String.valueOf(DeviceInfoRetriever.getAppVersionCode(async.context)));
                        dirty = true;
                    }
                    if (dirty) {
                        edit.apply();
                    }

                    // storedVersion becomes the larger of the in-memory and saved values and is
                    // written back, so this step does not lower it.
                    SessionTracker.storedVersion = Math.max(SessionTracker.storedVersion, prefs.getLong("sv", 0L));
                    edit.putLong("sv", SessionTracker.storedVersion);
                    edit.apply();

                    EventStore store = EventStore.getInstance(async.context, async.appKey);
                    // An install id is created only when last_install is missing.
                    if (prefs.getString("last_install", null) == null) {
                        edit.putString("last_install", EventUploader.createInstallId(store, async.appKey));
                        edit.apply();
                    }

                    // apply updates the in-memory preferences at once, so values written above are
                    // already visible here. On a first run last_access is today and dd stays 1. A
                    // missing key compares as 1970-01-01, which counts as a new day. For example,
                    // dd 3 with last_access yesterday becomes dd 4.
                    if (!prefs.getString("last_access", "1970-01-01").equals(today)) {
                        edit.putInt("dd", prefs.getInt("dd", 0) + 1);
                        edit.putString("last_access", today);
                        edit.apply();
                    }

                    // Same max-and-write-back rule as storedVersion, applied to session_count.
                    SessionTracker.sessionCount = Math.max(SessionTracker.sessionCount, prefs.getLong("session_count", 0L));
                    edit.putLong("session_count", SessionTracker.sessionCount);
                    edit.apply();

                    // Attributes are rebuilt from scratch after the reset, reading back the
                    // preference values just stored.
                    async.resetAttributes();
                    async.setAttribute("dd", String.valueOf(prefs.getInt("dd", 0)));
                    async.setAttribute("activation_date", prefs.getString("activation_date", "1970-01-01"));
                    async.setAttribute("fiu", prefs.getString("fiu", "NA"));
                    // sv is shown as a major.minor pair from hundreds: 205 becomes 2.05, and 1310
                    // becomes 13.10.
                    Object[] versionArgs = new Object[] { SessionTracker.storedVersion / 100L, SessionTracker.storedVersion % 100L };
                    async.setAttribute("sv", String.format(Locale.US, "%d.%02d", versionArgs));
                    async.setAttribute("opengl_version", DeviceData.getOpenGlVersion(async.context));
                    async.setAttribute("session_count", String.valueOf(prefs.getLong("session_count", 0L)));

                    String aid = DeviceData.getAid(async.context);
                    // A null aid is sent as an empty string rather than left out.
                    if (aid == null) {
                        aid = "";
                    }
                    async.setAttribute("aid", aid);

                    int apiLevel = PlatformConstants.apiLevel;
                    PackageManager pm = async.context.getPackageManager();
                    String installer = pm.getInstallerPackageName(async.context.getPackageName());
                    // A null or empty installer package name is reported as a question mark.
                    if (TextUtils.isEmpty(installer)) {
                        installer = "?";
                    }
                    async.setAttribute("ipn", installer);

                    result = null;
                }
                async.startFuture.set(result);
                return;
            }

            case 12: { // groups events not yet in any upload blob into a new blob
                // Joins the events table against upload_blob_events and keeps events found only on
                // the left, meaning events not yet linked to any blob. CursorJoiner needs both
                // cursors sorted the same way on the join columns, and the two ORDER constants are
                // passed for that.
                EventStore store = ((EventUploader) target).store;
                HashSet eventIds = new HashSet();
                Cursor eventsCursor = null;
                Cursor blobEventsCursor = null;
                try {
                    eventsCursor = store.query(
                                "events",
                                EventUploader.EVENT_COLUMNS,
                                null,
                                null,
                                EventUploader.EVENTS_ORDER,
                                null);
                    blobEventsCursor = store.query(
                                "upload_blob_events",
                                EventUploader.BLOB_EVENT_COLUMNS,
                                null,
                                null,
                                EventUploader.BLOB_EVENTS_ORDER,
                                null);
                    int eventKeyIndex = eventsCursor.getColumnIndexOrThrow("_id");

                    CursorJoiner joiner = new CursorJoiner(
                                eventsCursor,
                                EventUploader.EVENT_JOIN_COLUMNS,
                                blobEventsCursor,
                                EventUploader.BLOB_EVENT_COLUMNS);
                    for (CursorJoiner.Result result : joiner) {
                        // LEFT rows are events with no matching blob link. BOTH and RIGHT rows are
                        // ignored.
                        if (result == CursorJoiner.Result.LEFT) {
                            HandlerThread handler = SessionTracker.workerThread;
                            String name = eventsCursor.getString(
                                        eventsCursor.getColumnIndexOrThrow("event_name"));
                            // a close event younger than 45 seconds is left out
                            if (!"com.localytics.android:close".equals(name)
                                        || System.currentTimeMillis() - eventsCursor.getLong(
                                                eventsCursor.getColumnIndexOrThrow("wall_time")) >= 45000L) {
                                // For example, a close event with a wall_time 30 seconds ago is
                                // skipped now but qualifies on a run made after 45 seconds have
                                // passed.
                                eventIds.add(eventsCursor.getLong(eventKeyIndex));
                            }
                        }
                    }
                } finally {
                    // Both cursors are null-checked because the second query never ran if the
                    // first one threw.
                    if (eventsCursor != null) {
                        eventsCursor.close();
                    }
                    if (blobEventsCursor != null) {
                        blobEventsCursor.close();
                    }
                }

                // With no new events, no blob row is inserted.
                if (eventIds.size() > 0) {
                    ContentValues values = new ContentValues();
                    // Each blob gets a random UUID, and the row id returned by insert is used as
                    // the foreign key in every link row.
                    values.put("uuid", UUID.randomUUID().toString());
                    Long blobRef = store.insert("upload_blobs", values);
                    // values is cleared between inserts so keys from one row do not carry into the
                    // next.
                    values.clear();
                    for (Iterator iterator = eventIds.iterator(); iterator.hasNext(); ) {
                        Long eventRef = (Long) iterator.next();
                        values.put("upload_blobs_key_ref", blobRef);
                        values.put("events_key_ref", eventRef);
                        store.insert("upload_blob_events", values);
                        values.clear();
                    }
                    // event_history rows matched by HISTORY_SELECTION are marked with the new blob
                    // id in processed_in_blob.
                    values.put("processed_in_blob", blobRef);
                    store.update("event_history", values, EventUploader.HISTORY_SELECTION, null);
                    values.clear();
                }
                return;
            }

            case 13: {
                ((ResultDispatcher) target).dispatch(null);
                return;
            }

            case 14: {
                ((ActionDispatcher) target).dispatch(null);
                return;
            }

            case 15: { // fires the timeout once the interval has passed, then re-posts itself
                // Fires onTimeout once lastActivityTime is at least timeoutSeconds old, then
                // re-posts itself.
                InactivityTimer timer = (InactivityTimer) target;
                long intervalMillis = timer.timeoutSeconds * 1000L;
                long elapsed = System.currentTimeMillis() - timer.lastActivityTime;
                // A timeoutSeconds of 0 or less disables firing.
                if (timer.timeoutSeconds * 1000L > 0L && elapsed >= intervalMillis) {
                    InactivityMonitor.onTimeout();
                }
                // With a 60 s timeout and 20000 ms since the last activity, the next check is
                // 40000 ms away. At 70000 ms the timeout fires and remaining is negative, so the
                // next check waits the full 60000 ms.
                long remaining = intervalMillis - elapsed;
                long delay = remaining > 0L ? remaining : intervalMillis;
                timer.handler.postDelayed(this, delay);
                return;
            }

            case 16: {
                drainQueue();
                return;
            }

            case 17: {
                ((Toolbar) target).u();
                return;
            }

            case 18: { // rebuilds the panel menu, clearing it if creation or preparation fails
                // Refills the menu through the window callback for panel 0. Item-change dispatch
                // is paused while the menu is cleared and refilled, and it is resumed in finally
                // even if a callback throws.
                ToolbarMenuHost window = (ToolbarMenuHost) target;
                Window.Callback callback = window.windowCallback;
                Menu menu = window.getMenu();
                DispatchingMenu builder = null;
                if (menu instanceof DispatchingMenu) {
                    builder = (DispatchingMenu) menu;
                }
                if (builder != null) {
                    builder.stopDispatchingItemsChanged();
                }
                try {
                    menu.clear();
                    // Both create and prepare must return true to keep the items; otherwise the
                    // menu is cleared again and left empty.
                    if (callback.onCreatePanelMenu(0, menu)
                                && callback.onPreparePanel(0, null, menu)) {
                        return;
                    }
                    menu.clear();
                } finally {
                    if (builder != null) {
                        builder.startDispatchingItemsChanged();
                    }
                }
                return;
            }

            case 19: {
                // Wraps the source in a ReplayOperation and appends it to the queue's pending
                // deque. startNext is called only when no operation is active; otherwise the task
                // waits in pending.
                AppCallCompletionPhoto runnable = ((OperationTrigger) target).source;
                OperationQueue queue = (OperationQueue) runnable.queue;
                ReplayOperation task = new ReplayOperation(runnable);
                task.queue = queue;
                ((ArrayDeque) queue.pending).add(task);
                if ((QueuedOperation) queue.active == null) {
                    queue.startNext();
                }
                return;
            }

            case 20: {
                // Same queueing as kind 19, applied to requests and TransportContextBuilder.
                AppCallCompletion runnable = ((RequestTrigger) target).source;
                TransportContextBuilder queue = (TransportContextBuilder) runnable.queue;
                ReplayRequest task = new ReplayRequest(runnable);
                task.queue = queue;
                ((ArrayDeque) queue.pending).add(task);
                if ((QueuedRequest) queue.active == null) {
                    queue.startNext();
                }
                return;
            }

            case 21: {
                ((IntProvider) (AbstractFunction) target).invoke();
                return;
            }

            case 22: {
                // Does nothing once this runner is listed in CrashShield.crashingObjects. A
                // throwable from advancing the step goes to CrashShield.handleThrowable instead of
                // escaping run.
                if (!CrashShield.crashingObjects.contains(this)) {
                    try {
                        FrameStepper presenter = (FrameStepper) target;
                        presenter.setStep(presenter.step + 1);
                    } catch (Throwable throwable) {
                        CrashShield.handleThrowable(this, throwable);
                    }
                }
                return;
            }

            case 23: {
                // Resets the scroll state to 0 before the pager repopulates.
                PagerView adView = (RollingBCView) target;
                adView.setScrollState(0);
                adView.populate();
                return;
            }

            case 24: {
                WorkLog logger = WorkLog.get();
                String tag = WorkInitializer.TAG;
                logger.debug(tag, "onInitializeTasks(): Rescheduling work");
                ((WorkInitializer) target).workManager.rescheduleWork();
                return;
            }

            case 25: {
                Worker worker = (Worker) target;
                // doWork runs on the calling thread, and worker.a is completed with either its
                // result or the thrown exception, so the future is completed on both paths.
                try {
                    WorkResult result = worker.doWork();
                    worker.a.set(result);
                } catch (Throwable throwable) {
                    worker.a.setException(throwable);
                }
                return;
            }

            case 26: { // draws the bitmap over a black background
                // -16777216 is the int form of ARGB 0xFF000000, opaque black. It is the bottom
                // layer, so it shows wherever the bitmap is transparent.
                ColorDrawable background = new ColorDrawable(-16777216);
                BackdropRequest host = (BackdropRequest) target;
                BitmapDrawable drawable = new BitmapDrawable(
                            host.view.getResources(),
                            host.view.bitmap);
                host.view.setBackground(new LayerDrawable(new Drawable[] { background, drawable }));
                return;
            }

            case 27: {
                ((ClientConnection) target).resume();
                return;
            }

            case 28: {
                // The disconnect reason names the client's own class.
                RemoteServiceClient client = ((ClientConnection) ((ResultCallback3) target).connection).client;
                String reason = client.getClass().getName() + " disconnecting because it was signed out.";
                client.disconnect(reason);
                return;
            }

            default: {
                // Every kind without its own case ends here and reports a ConnectionResult with
                // code 4 to the request's callback.
                SignInTask request = (SignInTask) target;
                request.callback.onConnectionResult(
                            new ConnectionResult(
                                        4,
                                        null,
                                        null));
                return;
            }
        }
    }
}

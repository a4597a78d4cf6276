/*
 * Static helpers used across the ad code. They cover future combinators that hook a derived future
 * onto its input as a listener, and argument and index checks that build descriptive messages.
 * They also wrap Android version differences for permissions and broadcast receivers, validate
 * share content, pick a Custom Tabs browser, verify SQLite tables and decode base64. The methods
 * are mostly independent of one another. The mutable static state they share is
 * cachedBrowserPackage, which getCustomTabsPackage fills and returns on later calls. Several
 * checks pass their failure message to a com.facebook.c0 method.
 */
package dorsavan.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class AdsUtils {
    public static boolean enabled;
    public static volatile FirebaseAnalytics analytics;
    /**
     * Filled by getCustomTabsPackage; once it is non-null it is returned without querying the
     * package manager, while a null value makes each call redo the lookup.
     */
    public static String cachedBrowserPackage;
    public static final Object lock = new Object();
    public static final ThreadExecutor mainExecutor = new ThreadExecutor(1);
    public static final CrashlyticsLogger directExecutor = new CrashlyticsLogger(12);
    public static final ThreadExecutor sameThreadExecutor = new ThreadExecutor(0);
    public static final IoExecutor ioExecutor = new IoExecutor(14);
    public static final BackgroundExecutor backgroundExecutor = new BackgroundExecutor(10);

    /**
     * Builds the derived future from input, exceptionType and function, then registers it as
     * input's listener, so it runs only after input completes, on executor wrapped by
     * SharedUtils.createSerialExecutor together with the future; catchingTyped, catchingTransform
     * and catchingTransformAsync use the same wiring.
     */
    public static CatchingAsyncFuture catchingAsync(ListenableFuture input, Class exceptionType,
        AsyncTransformer function, Executor executor) {
        int version = AbstractFutureState.version;
        CatchingAsyncFuture future = new CatchingAsyncFuture(input, exceptionType, function);
        input.addListener(future, SharedUtils.createSerialExecutor(executor, future));
        return future;
    }

    public static CatchingTypedFuture catchingTyped(ListenableFuture input, Class exceptionType, Transformer function,
        Executor executor) {
        int version = AbstractFutureState.version;
        CatchingTypedFuture future = new CatchingTypedFuture(input, exceptionType, function);
        input.addListener(future, SharedUtils.createSerialExecutor(executor, future));
        return future;
    }

    /**
     * An input that is already done is returned as is and nothing is scheduled; otherwise the
     * caller gets a TimeoutFuture whose inputFuture points at the input.
     */
    public static ListenableFuture withTimeout(ListenableFuture future, long timeout, TimeUnit unit,
        ScheduledExecutorService service) {
        if (future.isDone()) {
            return future;
        }
        TimeoutFuture timeoutFuture = new TimeoutFuture();
        timeoutFuture.inputFuture = future;
        TimeoutRunnable timeoutRunnable = new TimeoutRunnable();
        timeoutRunnable.future = timeoutFuture;
        // One TimeoutRunnable serves both paths: it is scheduled on service after timeout and also
        // added as input's listener on DirectExecutor, so it is invoked when the delay elapses and
        // when input completes.
        timeoutFuture.timeoutTask = service.schedule(timeoutRunnable, timeout, unit);
        future.addListener(timeoutRunnable, DirectExecutor.INSTANCE);
        return timeoutFuture;
    }

    public static CatchingTransformFuture catchingTransform(ListenableFuture input, Transformer function,
        Executor executor) {
        int version = FutureTransformState.version;
        CatchingTransformFuture future = new CatchingTransformFuture(function, input);
        input.addListener(future, SharedUtils.createSerialExecutor(executor, future));
        return future;
    }

    public static FunctionTransformTask catchingTransformAsync(ListenableFuture input, AsyncTransformer function,
        Executor executor) {
        int version = FutureTransformState.version;
        FunctionTransformTask task = new FunctionTransformTask(function, input);
        input.addListener(task, SharedUtils.createSerialExecutor(executor, task));
        return task;
    }

    /**
     * The callback runs inside a CallbackRunnable added as input's listener, so it fires on
     * executor only after input completes.
     */
    public static void addCallback(ListenableFuture input, FutureResultCallback callback, Executor executor) {
        input.addListener(new CallbackRunnable(0, input, callback), executor);
    }

    /**
     * Only a done future is read, through FutureUtils.getResult, which lets ExecutionException
     * out; for a pending future the message goes to com.facebook.c0.l and, if that returns, null
     * is returned.
     */
    public static Object getDoneOrFail(Future future) throws ExecutionException {
        if (future.isDone()) {
            return FutureUtils.getResult(future);
        }
        com.facebook.c0.l(ContinuationUtils.format("Future was expected to be done: %s", future));
        return null;
    }

    /**
     * A cause that is an Error is rethrown wrapped in WrappedError; any other cause is wrapped in
     * com.facebook.bolts.f.
     */
    public static Object getUninterruptibly(PendingFuture future) {
        try {
            return FutureUtils.getResult(future);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error) {
                throw new WrappedError((Error) e.getCause());
            }
            throw new com.facebook.bolts.f(e.getCause());
        }
    }

    public static void checkNotNull(Object value, String message) {
        if (value != null) {
            return;
        }
        com.facebook.c0.j(message);
    }

    public static void checkNotEmpty(String value, String message) {
        if (!TextUtils.isEmpty(value)) {
            return;
        }
        com.facebook.c0.j(message);
    }

    /**
     * The started check comes first, so an unstarted session reports that message even when it is
     * also finished; a started one must still pass checkNotFinished.
     */
    public static void checkStarted(TrackedAdSession session) {
        if (session.started) {
            checkNotFinished(session);
            return;
        }
        com.facebook.c0.l("AdSession is not started");
    }

    /**
     * Attaches the SavedStateController stored in holder's ViewModelStore to lifecycle, then
     * either calls owner.onAttached now or registers a LifecycleObserverCallback instead.
     */
    public static final void addLifecycleObserver(LifecycleHolder holder, LifecycleOwner owner, Lifecycle lifecycle) {
        // These getClass calls only force a NullPointerException when owner or lifecycle is null.
        owner.getClass();
        lifecycle.getClass();
        ViewModelStore store = holder.store;
        AutoCloseable closeable;
        if (store != null) {
            // The tag entry is read under the store's own lock; a missing store or entry yields
            // null, and the method then does nothing.
            synchronized (store.lock) {
                closeable = (AutoCloseable) store.map.get("androidx.lifecycle.savedstate.vm.tag");
            }
        } else {
            closeable = null;
        }
        SavedStateController controller = (SavedStateController) closeable;
        if (controller != null && !controller.attached) {
            controller.attachTo(lifecycle, owner);
            LifecycleState state = ((LifecycleRegistry) lifecycle).state;
            // A state past INITIALIZED but declared before STARTED gets an observer; INITIALIZED,
            // STARTED and any later state fall through to owner.onAttached(). The cast above
            // requires a LifecycleRegistry.
            if (state != LifecycleState.INITIALIZED && state.compareTo(LifecycleState.STARTED) < 0) {
                lifecycle.addObserver(new LifecycleObserverCallback(lifecycle, owner));
                return;
            }
            owner.onAttached();
        }
    }

    public static void checkNotFinished(TrackedAdSession session) {
        if (!session.finished) {
            return;
        }
        com.facebook.c0.l("AdSession is finished");
    }

    /**
     * Tests in order a negative index, then a negative size, which throws IllegalArgumentException
     * instead of returning, then index above size; index 7, size 4 takes the last branch.
     */
    public static String badPositionIndexMessage(int index, int size, String desc) {
        if (index < 0) {
            return Messages.format("%s (%s) must not be negative", desc, index);
        }
        if (size < 0) {
            throw new IllegalArgumentException(new StringBuilder(26).append("negative size: ").append(size).toString());
        }
        return Messages.format("%s (%s) must not be greater than size (%s)", desc, index, size);
    }

    /**
     * Valid element indexes run from 0 to size - 1, so index 3 with size 3 fails with the
     * less-than-size message as IndexOutOfBoundsException; a negative size with a non-negative
     * index throws IllegalArgumentException.
     */
    public static void checkElementIndex(int index, int size) {
        if (index >= 0 && index < size) {
            return;
        }
        String message;
        if (index >= 0) {
            if (size < 0) {
                String sizeMessage = new StringBuilder(26).append("negative size: ").append(size).toString();
                throw new IllegalArgumentException(sizeMessage);
            }
            message = Messages.format("%s (%s) must be less than size (%s)", "index", index, size);
        } else {
            message = Messages.format("%s (%s) must not be negative", "index", index);
        }
        throw new IndexOutOfBoundsException(message);
    }

    /**
     * Position indexes may equal size, so index 3 with size 3 passes; failures hand
     * badPositionIndexMessage's text to Checks.failIndex.
     */
    public static void checkPositionIndex(int index, int size) {
        if (index >= 0 && index <= size) {
            return;
        }
        Checks.failIndex(badPositionIndexMessage(index, size, "index"));
    }

    /**
     * The message names the first bad bound: start outside 0..size, else end outside 0..size, else
     * end below start; start 4, end 2, size 10 keeps both bounds in range and gets the
     * end-before-start message.
     */
    public static void checkPositionIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException(start >= 0 && start <= size
                ? end >= 0 && end <= size
                ? Messages.format("end index (%s) must not be less than start index (%s)", Integer.valueOf(end),
                Integer.valueOf(start)) : badPositionIndexMessage(end, size, "end index") : badPositionIndexMessage(
                start, size, "start index"));
        }
    }

    public static int checkPermission(Context context, String permission) {
        if (permission != null) {
            // Before API 33 POST_NOTIFICATIONS is not a runtime permission, so it is answered as 0
            // (granted) or -1 (denied) from NotificationPermissions.areEnabled for context.
            if (Build.VERSION.SDK_INT < 33 &&
                TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
                return NotificationPermissions.areEnabled(new NotificationManagerCompat(context).enabled) ? 0 : -1;
            }
            return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
        }
        // A null permission is only warned about, and 0 is returned.
        ErrorReporter.warn("permission must be non-null");
        return 0;
    }

    /**
     * Calls get on a future that must already be done, retrying whenever get throws
     * InterruptedException, so an ExecutionException reaches the caller.
     */
    public static void awaitDone(ListenableFuture future) throws ExecutionException {
        if (future.isDone()) {
            boolean interrupted = false;
            try {
                while (true) {
                    try {
                        future.get();
                        return;
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
            } finally {
                // The interrupt is restored on the way out, whether get returned or threw, so
                // callers up the stack still see it.
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        com.facebook.c0.l(Messages.format("Future was expected to be done: %s", future));
    }

    /**
     * Appends the suffix to the app's package name and returns the result only when
     * checkSelfPermission gives 0; otherwise it logs an info message and returns null.
     */
    public static String getDynamicReceiverPermission(Context context) {
        String permission = context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
        if (FutureHelpers.checkSelfPermission(context, permission) == 0) {
            return permission;
        }
        ErrorReporter.info(TextJoiner.tagFor("Permission ", permission,
            " is required by your application to receive broadcasts, please add it to your manifest"));
        return null;
    }

    public static void findRootView(EditorInfo info, InputConnection connection, TextView view) {
        if (connection != null && info.hintText == null) {
            // Walks up the parent chain; nothing is done with the parents.
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            }
        }
    }

    /**
     * API 33 and up and API 26 and up go through helpers with null permission, null handler and
     * flags 2; older releases use the four-argument registerReceiver, which takes no flags.
     */
    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 33) {
            ReceiverApi33.registerReceiver(context, receiver, filter, null, null, 2);
        } else if (sdkInt >= 26) {
            ReceiverApi26.registerReceiver(context, receiver, filter, null, null, 2);
        } else {
            context.registerReceiver(receiver, filter, null, null);
        }
    }

    /**
     * A successful Status sets value as the task result; any other status sets the exception built
     * by GamesErrors.toException.
     */
    public static void setResultOrException(Status status, Object value, TaskCompletionSource source) {
        if (status.isSuccess()) {
            source.setResult(value);
            return;
        }
        source.setException(GamesErrors.toException(status));
    }

    /**
     * Writes the three credential values only when dataset_id, endpoint and access_key are all
     * non-null; otherwise, or with no preferences object, stored values stay unchanged. Values are
     * saved by toString and apply writes asynchronously.
     */
    public static void saveCloudCredentials(HashMap map) {
        SharedPreferences sharedPreferences =
            com.facebook.h0.a().getSharedPreferences("com.facebook.sdk.CloudBridgeSavedCredentials", 0);
        if (sharedPreferences == null) {
            return;
        }
        Object datasetId = map.get("dataset_id");
        Object endpoint = map.get("endpoint");
        Object accessKey = map.get("access_key");
        if (datasetId == null || endpoint == null || accessKey == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("dataset_id", datasetId.toString());
        editor.putString("endpoint", endpoint.toString());
        editor.putString("access_key", accessKey.toString());
        editor.apply();
        com.facebook.d logger = com.facebook.internal.l0.c;
        "dorsavan.r8.xa".toString().getClass();
        synchronized (com.facebook.h0.b) {
        }
    }

    /**
     * Dispatches on the concrete content type, and each broken rule passes its message to
     * com.facebook.c0.f; content of a type not listed here passes with no checks.
     */
    public static void validateShareContent(BaseParcelable content, CrashlyticsLogger validator) {
        if (content != null) {
            if (content instanceof ShareLinkContent) {
                BaseParcelable linkContent = (ShareLinkContent) content;
                validator.getClass();
                linkContent.getClass();
                Uri contentUrl = linkContent.contentUrl;
                // Only a non-null contentUrl is tested, so a link share without a URL passes.
                if (contentUrl != null && !com.facebook.internal.y0.G(contentUrl)) {
                    com.facebook.c0.f("Content Url must be an http:// or https:// url");
                }
            } else if (content instanceof SharePhotoContent) {
                List photos = ((SharePhotoContent) content).photos;
                if (photos == null || photos.isEmpty()) {
                    com.facebook.c0.f("Must specify at least one Photo in SharePhotoContent.");
                    return;
                }
                // At most 6 photos are allowed; with 7 the limit message is reported and none of
                // the photos are validated one by one.
                if (photos.size() > 6) {
                    com.facebook.c0.f(String.format(Locale.ROOT, "Cannot add more than %d photos.",
                        Arrays.copyOf(new Object[]{Integer.valueOf(6)}, 1)));
                } else {
                    for (SharePhoto photo : (List<SharePhoto>) photos) {
                        validator.validateSharePhoto(photo);
                    }
                }
            } else {
                if (content instanceof ShareVideoContent) {
                    validator.validateVideo((ShareVideoContent) content);
                    return;
                }
                if (content instanceof ShareCameraEffectContent) {
                    validator.validateCameraEffect((ShareCameraEffectContent) content);
                    return;
                }
                if (content instanceof ShareSimpleContent) {
                    if (com.facebook.internal.y0.F(((ShareSimpleContent) content).effectId)) {
                        com.facebook.c0.f("Must specify a non-empty effectId");
                    }
                    return;
                }
                if (content instanceof ParcelablePayload) {
                    validator.validateParcelablePayload((ParcelablePayload) content);
                    return;
                }
            }
            return;
        }
        com.facebook.c0.f("Must provide non-null content to share");
    }

    /**
     * Candidates are packages that handle a VIEW intent and also resolve a CustomTabsService
     * service. No candidates gives null and one gives that package. With several, the default
     * handler wins, else stable, beta, then dev Chrome.
     */
    public static String getCustomTabsPackage(Context context) {
        String cached = cachedBrowserPackage;
        if (cached != null) {
            return cached;
        }
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.example.com"));
        ResolveInfo info = packageManager.resolveActivity(intent, 0);
        String packageName;
        if (info != null) {
            packageName = info.activityInfo.packageName;
        } else {
            packageName = null;
        }
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        ArrayList packages = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfos) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(resolveInfo.activityInfo.packageName);
            if (packageManager.resolveService(serviceIntent, 0) != null) {
                packages.add(resolveInfo.activityInfo.packageName);
            }
        }
        if (packages.isEmpty()) {
            cachedBrowserPackage = null;
        } else if (packages.size() == 1) {
            cachedBrowserPackage = (String) packages.get(0);
        } else {
            // When the query finds an activity whose resolved filter has data authorities and data
            // paths and whose activityInfo is set, control jumps past the default-handler check
            // straight to the Chrome order.
            search:
            {
                if (!TextUtils.isEmpty(packageName)) {
                    specialized:
                    {
                        try {
                            // Flag 64 is PackageManager.GET_RESOLVED_FILTER, which fills
                            // ResolveInfo.filter so its authority and path counts can be read.
                            List<ResolveInfo> handlers =
                                context.getPackageManager().queryIntentActivities(intent, 64);
                            if (handlers != null && handlers.size() != 0) {
                                Iterator<ResolveInfo> iterator = handlers.iterator();
                                ResolveInfo handler;
                                IntentFilter filter;
                                do {
                                    if (!iterator.hasNext()) {
                                        break specialized;
                                    }
                                    handler = iterator.next();
                                    filter = handler.filter;
                                } while (filter == null || filter.countDataAuthorities() == 0 ||
                                    filter.countDataPaths() == 0 || handler.activityInfo == null);
                                break search;
                            }
                        } catch (RuntimeException e) {
                            // A RuntimeException is treated like finding no specialized handler,
                            // so the default handler can still be chosen.
                            Log.e("CustomTabsHelper", "Runtime exception while getting specialized handlers");
                        }
                    }
                    // The default handler is used only if it is itself a candidate; default "a"
                    // with candidates "a" and com.chrome.beta yields "a".
                    if (packages.contains(packageName)) {
                        cachedBrowserPackage = packageName;
                        return cachedBrowserPackage;
                    }
                }
            }
            // If no Chrome package is a candidate, the cached field is left unchanged and its
            // current value is returned.
            if (packages.contains("com.android.chrome")) {
                cachedBrowserPackage = "com.android.chrome";
            } else if (packages.contains("com.chrome.beta")) {
                cachedBrowserPackage = "com.chrome.beta";
            } else if (packages.contains("com.chrome.dev")) {
                cachedBrowserPackage = "com.chrome.dev";
            }
        }
        return cachedBrowserPackage;
    }

    public static OptionalValue ofNullable(Object value) {
        if (value == null) {
            return OptionalValue.EMPTY;
        }
        return new OptionalValue(value);
    }

    /**
     * Works only when Flags.debugFlag is on and the global development_settings_enabled setting is
     * non-zero; then, if DebugSettings.enabled is false, it starts an AdDebugSettingsFetcher fetch
     * and logs that future's failure.
     */
    public static void updateAdDebugLogging(Context context) {
        Object lock = DebugSettings.LOCK;
        if (!((Boolean) Flags.debugFlag.get())) {
            return;
        }
        int developmentSettings;
        try {
            developmentSettings =
                Settings.Global.getInt(context.getContentResolver(), "development_settings_enabled", 0);
        } catch (Exception e) {
            // If the setting cannot be read, the error is logged and no fetch is started.
            AdLogger.error("Fail to determine debug setting.", e);
            return;
        }
        if (developmentSettings != 0) {
            boolean enabled;
            synchronized (DebugSettings.LOCK) {
                enabled = DebugSettings.enabled;
            }
            if (!enabled) {
                ListenableFuture future = new AdDebugSettingsFetcher(context).fetch();
                int level = AdLogger.LEVEL;
                AdLogger.info("Updating ad debug logging enablement.");
                FutureHelpers.logOnFailure(future, "AdDebugLogUpdater.updateEnablement",
                    FailureCallbacks.LOG_FAILURE);
            }
        }
    }

    /**
     * Creates table with createSql when it is absent, then requires every comma-separated name in
     * requiredColumns, adds optional columns from columnsAndSql, and logs any columns left over.
     */
    public static void verifyTableColumns(EventLogger monitor, SQLiteDatabase database, String table,
        String createSql, String requiredColumns, String[] columnsAndSql) {
        if (monitor != null) {
            Cursor cursor = null;
            boolean found = false;
            try {
                // If this query throws, the error is logged and found stays false, so createSql
                // still runs.
                cursor = database.query("SQLITE_MASTER", new String[]{"name"}, "name=?",
                    new String[]{table}, null, null, null);
                found = cursor.moveToFirst();
            } catch (SQLiteException sqlException) {
                monitor.logger.logError(table, sqlException, "Error querying for table");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (!found) {
                database.execSQL(createSql);
            }
            try {
                HashSet columns = new HashSet();
                Cursor cursor1 = database.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
                try {
                    Collections.addAll(columns, cursor1.getColumnNames());
                } finally {
                    cursor1.close();
                }
                // Each matched name is removed from the set, so a name listed twice fails the
                // second time, and what remains at the end is the columns named by neither list.
                String[] requiredArray = requiredColumns.split(",");
                int length = requiredArray.length;
                int index = 0;
                for (int i = 0; i < length; i++) {
                    String column = requiredArray[i];
                    if (!columns.remove(column)) {
                        throw new SQLiteException("Table " + table + " is missing required column: " + column);
                    }
                }
                if (columnsAndSql != null) {
                    // columnsAndSql holds name and SQL pairs, so its length must be even: for
                    // {"c", sqlForC} a missing column c runs sqlForC, while a present c is just
                    // removed.
                    for (; index < columnsAndSql.length; index += 2) {
                        if (!columns.remove(columnsAndSql[index])) {
                            database.execSQL(columnsAndSql[index + 1]);
                        }
                    }
                }
                if (!columns.isEmpty()) {
                    monitor.logger.logError(table, TextUtils.join(", ", columns),
                        "Table has extra columns. table, columns");
                }
                return;
            } catch (SQLiteException e) {
                // Any SQLiteException here, including the missing-column one thrown above, is
                // reported and rethrown.
                monitor.reporter.reportError(table, "Failed to verify columns on table that was just created");
                throw e;
            }
        }
        com.facebook.c0.j("Monitor must not be null");
    }

    /**
     * Clears read and write for everybody first, then grants them back to the owner only; the
     * reverse order would strip the owner too. Each failed step is logged and the rest still run.
     */
    public static void restrictDatabaseFile(EventLogger monitor, SQLiteDatabase database) {
        if (monitor != null) {
            LogWriter logger = monitor.logger;
            File file = new File(database.getPath());
            if (!file.setReadable(false, false)) {
                logger.error("Failed to turn off database read permission");
            }
            if (!file.setWritable(false, false)) {
                logger.error("Failed to turn off database write permission");
            }
            if (!file.setReadable(true, true)) {
                logger.error("Failed to turn on database read permission for owner");
            }
            if (!file.setWritable(true, true)) {
                logger.error("Failed to turn on database write permission for owner");
            }
            return;
        }
        com.facebook.c0.j("Monitor must not be null");
    }

    public static byte[] decodeBase64(String value, boolean urlSafe) {
        Base64Codec codec;
        if (urlSafe) {
            codec = Base64Codec.URL_SAFE;
            // A URL-safe codec that carries padding is replaced by a Base64Variant on the same
            // alphabet with null padding.
            if (codec.padding != null) {
                Alphabet alphabet = codec.alphabet;
                codec = new Base64Variant(alphabet, null);
            }
        } else {
            codec = Base64Codec.STANDARD;
        }
        byte[] decoded = codec.decode(value);
        // An empty result from non-empty input counts as failure: the message goes to
        // com.facebook.c0.j and null is returned.
        if (decoded.length == 0 && value.length() > 0) {
            com.facebook.c0.j("Unable to decode ".concat(value));
            return null;
        }
        return decoded;
    }

    public static FailedFuture failedFuture(Throwable error) {
        // A null error fails here with NullPointerException before any future is built.
        error.getClass();
        FailedFuture failed = new FailedFuture();
        failed.setException(error);
        return failed;
    }

    public static TaskFuture submitCallable(Executor executor, Callable callable) {
        // The TaskFuture is handed to executor at once, so callable runs whenever executor
        // schedules it.
        TaskFuture future = new TaskFuture(callable);
        executor.execute(future);
        return future;
    }

    public static TaskFuture submitAsync(ResultSupplier supplier, Executor executor) {
        TaskFuture future = new TaskFuture();
        future.task = new ResultFutureTask(future, supplier);
        executor.execute(future);
        return future;
    }
}

/*
 * Runs one of thirty branches: kinds 0 to 28 each have their own branch, and every other kind goes
 * to the default branch. The two slots first and second carry that branch's operands, and each
 * branch casts them to the types it needs, so a kind must be paired with matching objects or run
 * throws ClassCastException. Kind 10 is the worker of an OrderedExecutor: it drains the executor's
 * queue one task at a time under the queue's lock, and toString reports its progress. The extra
 * constructors differ only in argument order and ignore their outer or flag arguments.
 */
package dorsavan.r8;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.webkit.WebView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.api.internal.LifecycleFragment;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import org.json.JSONObject;

// Runnable whose work is selected by kind.
public final class DispatchRunnable implements Runnable {
    /**
     * Fixed at construction and read by both run and toString to pick a branch.
     */
    public final int kind;
    /**
     * Not final because the kind-10 worker reuses it to hold the task it is currently running,
     * which toString then reports.
     */
    public Object first;
    public final Object second;

    public DispatchRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    // Executor worker states: 1 idle, 2 queuing, 3 queued, 4 running.
    public void runWorker() {
        OrderedExecutor executor = (OrderedExecutor) this.second;
        // Collects interrupt flags that are cleared before each task, so the thread's interrupt
        // status can be restored once the worker stops, even if a task throws.
        boolean interruptedDuringTask = false;
        boolean hasSetRunning = false;
        try {
            while (true) {
                ArrayDeque queue = executor.queue;
                synchronized (queue) {
                    // The running check happens only on the first pass: if the executor is already
                    // in state 4, another worker owns the queue and this one leaves at once. The
                    // check and the state change share the queue lock, so two workers cannot both
                    // pass it.
                    if (!hasSetRunning) {
                        if (executor.workerState == 4) {
                            return;
                        }
                        // Counts worker starts; for example, three activations raise it from 0 to
                        // 3.
                        executor.workerRunCount += 1L;
                        executor.workerState = 4;
                        hasSetRunning = true;
                    }
                    // Polling and setting the idle state happen in the same critical section, so a
                    // task enqueued after the poll finds the executor idle rather than a worker
                    // that is about to exit.
                    this.first = (Runnable) executor.queue.poll();
                    if (this.first == null) {
                        executor.workerState = 1;
                        return;
                    }
                }
                // Thread.interrupted clears the flag, so an interrupt left over from one task is
                // not seen by the next one; the flag is kept and set again in the finally block.
                interruptedDuringTask |= Thread.interrupted();
                try {
                    ((Runnable) this.first).run();
                } catch (RuntimeException e) {
                    // A RuntimeException from a task is logged and the loop moves on to the next
                    // task; an Error escapes to the kind-10 branch of run.
                    OrderedExecutor.logger.log(Level.SEVERE, "Exception while executing runnable " + (Runnable) this.first, e);
                } finally {
                    // Clearing the slot after each task makes toString report the executor state
                    // again instead of a finished task.
                    this.first = null;
                }
            }
        } finally {
            if (interruptedDuringTask) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Takes the future's result with AdsUtils.getDone. For an ExecutionException the
            // callback gets its cause; a RuntimeException or Error is passed on as it is. Only a
            // successful result reaches the registration steps below.
            case 0: {
                TriggerUriCallback callback = (TriggerUriCallback) this.second;
                ObservableFuture future = (ObservableFuture) this.first;
                try {
                    AdsUtils.getDone(future);
                } catch (ExecutionException e) {
                    callback.onFailure(e.getCause());
                    return;
                } catch (RuntimeException | Error e) {
                    callback.onFailure(e);
                    return;
                }
                // On success the manager is checked to be on its worker thread, the callback is
                // told, registering is cleared and attemptCount goes back to 1. The trigger's URI
                // is then logged and the next trigger is started.
                TriggerUriManager manager = (TriggerUriManager) callback.service;
                manager.checkOnWorkerThread();
                callback.onRegistered();
                manager.registering = false;
                manager.attemptCount = 1;
                MeasurementLog log = ((MeasurementHost) manager.host).log;
                MeasurementHost.checkInitialized(log);
                log.verbose.log(((TriggerUri) callback.trigger).uri, "Successfully registered trigger URI");
                manager.registerNextTrigger();
                return;
            }
            // Does nothing unless the callback has started. A result with a nonzero b and a
            // PendingIntent in c starts GoogleApiActivity with that intent, the failing client id
            // and notify_manager false, using request code 1. Otherwise the availability object is
            // asked for a resolution intent. Failing that, b equal to 18 shows a dialog together
            // with an UpdateDialogCallback. Any other result clears failingResult and reports the
            // failure with the client id.
            case 1:
                if (((ResolutionCallback) this.second).started) {
                    ConnectionResult connectionResult = ((ConnectionFailure) this.first).result;
                    boolean hasResolution = connectionResult.b != 0 && connectionResult.c != null;
                    ResolutionCallback callback = (ResolutionCallback) this.second;
                    if (hasResolution) {
                        LifecycleFragment lifecycleFragment = callback.mLifecycleFragment;
                        Activity activity = callback.getActivity();
                        PendingIntent pendingIntent = connectionResult.c;
                        GamesErrors.checkNotNull(pendingIntent);
                        int clientId = ((ConnectionFailure) this.first).clientId;
                        int ignored = GoogleApiActivity.b;
                        Intent intent = new Intent(activity, GoogleApiActivity.class);
                        intent.putExtra("pending_intent", pendingIntent);
                        intent.putExtra("failing_client_id", clientId);
                        intent.putExtra("notify_manager", false);
                        lifecycleFragment.startActivityForResult(intent, 1);
                    } else {
                        Activity activity = callback.getActivity();
                        int errorCode = connectionResult.b;
                        if (callback.availability.getErrorResolutionIntent(activity, errorCode, null) != null) {
                            callback.availability.zag(callback.getActivity(), callback.mLifecycleFragment, connectionResult.b, 2, callback);
                        } else if (connectionResult.b == 18) {
                            Dialog dialog = callback.availability.zab(callback.getActivity(), callback);
                            Context applicationContext = callback.getActivity().getApplicationContext();
                            callback.availability.zac(applicationContext, new UpdateDialogCallback(this, dialog));
                        } else {
                            int clientId = ((ConnectionFailure) this.first).clientId;
                            callback.failingResult.set(null);
                            callback.reportFailure(connectionResult, clientId);
                        }
                    }
                }
                return;
            // Removes the tracker held in second from the application's activity lifecycle
            // callbacks.
            case 2:
                ((Application) this.first).unregisterActivityLifecycleCallbacks((LifecycleTracker) this.second);
                return;
            // Sends the observable's current value to each observer in list order. The value is
            // stored in the observer's value field first, and onChanged then receives the
            // observer's lastValue as the old value. The list size is read once, before the loop.
            case 3: {
                ArrayList observers = (ArrayList) this.first;
                int size = observers.size();
                for (int i = 0; i < size; i++) {
                    ValueObserver observer = (ValueObserver) observers.get(i);
                    Object value = observer.value = ((ObservableValue) this.second).currentValue;
                    observer.onChanged(observer.lastValue, value);
                }
                return;
            }
            // Passes the bundle in first to the holder's callback as a ready message channel.
            case 4:
                ((CustomTabsCallbackHolder) this.second).callback.onMessageChannelReady((Bundle) this.first);
                return;
            case 5: {
                View view = (View) this.first;
                // The rect is passed first and the view second.
                ViewGeometry.getVisibleRect((Rect) this.second, view);
                return;
            }
            // Reports a failed load to the listener as an AdError with code -1, with the ad in
            // second as its source.
            case 6:
                ((AdListener) this.first).onError((Ad) this.second, new AdError(-1, "Can't load Audience Network Dex. Please, check that audience_network folder is inside of assets folder."));
                return;
            // Resumes the continuation with the future's value. On any Throwable the cause is
            // unwrapped, falling back to the Throwable itself when it has none. A
            // CancellationException cancels the continuation; anything else resumes it with a
            // ResultFailure. For example, an ExecutionException wrapping an IOException resumes
            // with a ResultFailure holding the IOException.
            case 7: {
                AwaitContinuation continuation = (AwaitContinuation) this.second;
                try {
                    continuation.resumeWith(((ObservableFuture) this.first).get());
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause == null) {
                        cause = e;
                    }
                    if (e instanceof CancellationException) {
                        continuation.cancel(cause);
                    } else {
                        continuation.resumeWith(new ResultFailure(cause));
                    }
                }
                return;
            }
            // Adds the event name as a type-1 row of event_history for the current session.
            // Without a session key nothing is written.
            case 8: {
                EventHistoryStore store = (EventHistoryStore) this.second;
                String name = (String) this.first;
                Long sessionKey = EventHistoryStore.currentSessionKey(store.database);
                if (sessionKey == null) {
                    int ignored = LogConfig.level;
                } else {
                    Cursor cursor = null;
                    boolean alreadyRecorded;
                    try {
                        // The selection arguments are the type 1 and the session key; only the
                        // first row of the query result is compared. A name equal to that row's
                        // name skips the insert, so the same name is not stored twice in a row.
                        cursor = store.database.query("event_history", EventHistoryStore.HISTORY_COLUMNS, EventHistoryStore.HISTORY_SELECTION,
                                new String[]{Integer.toString(1), sessionKey.toString()}, EventHistoryStore.HISTORY_ORDER, null);
                        alreadyRecorded = cursor.moveToFirst()
                                && name.equals(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                        if (alreadyRecorded) {
                            int ignored = LogConfig.level;
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    if (alreadyRecorded) {
                        return;
                    }
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("name", name);
                    contentValues.put("type", Integer.valueOf(1));
                    contentValues.put("session_key_ref", sessionKey);
                    contentValues.putNull("processed_in_blob");
                    store.database.insert("event_history", contentValues);
                    // Called only after a row has actually been inserted.
                    store.onEventInserted();
                }
                return;
            }
            // Hands the object in second to the consumer in first.
            case 9:
                ((ValueConsumer) this.first).accept(this.second);
                return;
            // If an Error escapes the worker, the executor is set back to idle under the queue
            // lock before rethrowing. Without this the state would stay 4, and every later worker
            // would return at once without running the queue.
            case 10:
                try {
                    runWorker();
                    return;
                } catch (Error th) {
                    synchronized (((OrderedExecutor) this.second).queue) {
                        ((OrderedExecutor) this.second).workerState = 1;
                    }
                    throw th;
                }
            case 11: {
                androidx.fragment.app.f controller = (androidx.fragment.app.f) this.second;
                ArrayList pending = controller.b_3;
                androidx.fragment.app.y operation = (androidx.fragment.app.y) this.first;
                // The operation is removed from both of the controller's collections, here and on
                // the next line.
                pending.remove(operation);
                controller.c.remove(operation);
                return;
            }
            // Sets the settable future from the worker's getForegroundInfoAsync future, so its
            // result follows that future.
            case 12:
                ((SettableResultFuture) this.first).setFuture(((ForegroundWorkRunnable) this.second).worker.getForegroundInfoAsync());
                return;
            case 13:
                AdUtil.evaluateScript((WebView) this.first, (String) this.second);
                return;
            // Builds a request parcel from the loader's context and the request data and sends it
            // to the loader's remote service. A RemoteException is logged, not rethrown, so the
            // caller never learns of the failure.
            case 14: {
                AdLoader loader = (AdLoader) this.first;
                AdRequestData request = (AdRequestData) this.second;
                try {
                    loader.service.loadAd(AdUtil.buildRequestParcel(loader.context, request));
                } catch (RemoteException e3) {
                    AdLog.logError("Failed to load ad.", e3);
                }
                return;
            }
            case 15: {
                AdPreloader preloader = (AdPreloader) this.first;
                // The response arrives in a one-element array. A null entry leaves the queue
                // untouched; otherwise it is wrapped with AdsUtils.ofNullable and put at the head
                // of items while the queue's lock is held.
                AdResponse response = ((AdResponse[]) this.second)[0];
                if (response != null) {
                    ResponseQueue queue = preloader.responses;
                    ResponseHolder holder = AdsUtils.ofNullable(response);
                    synchronized (queue) {
                        queue.items.addFirst(holder);
                    }
                }
                return;
            }
            case 16: {
                LinkedValue holder = (LinkedValue) this.first;
                ScionEvent event = (ScionEvent) this.second;
                String ignored = ScionTags.tag;
                ((ScionComponent) holder.next).host.listeners.dispatch(event);
                return;
            }
            case 17: {
                AdInitRequest request = (AdInitRequest) this.first;
                Executor executor = (AdExecutor) this.second;
                AdsRuntime runtime = AdsRuntime.INSTANCE;
                InitChecker checker = runtime.initChecker;
                Context context = request.context;
                // An uninitialized source is initialized directly on this thread. An initialized
                // one instead gets an AdInitRunnable of kind 3 on the given executor.
                if (!checker.isInitialized(context, request.source, request.options)) {
                    runtime.initChecker.initialize(context, request.source, request.options);
                } else {
                    executor.execute(new AdInitRunnable(request, 3));
                }
                return;
            }
            case 18: {
                AnalyticsServiceClient client = (AnalyticsServiceClient) ((AnalyticsServiceConnection) this.second).client;
                ComponentName componentName = (ComponentName) this.first;
                ThreadChecks.checkThread();
                // Acts only while a service is bound: the reference is cleared, the disconnect is
                // logged with the component name, and the backend is told. Later disconnects then
                // find null and do nothing.
                if (client.service != null) {
                    client.service = null;
                    client.logInfo(componentName, "Disconnected from device AnalyticsService");
                    AnalyticsManager manager = client.getManager();
                    manager.checkInitialized();
                    ThreadChecks.checkThread();
                    AnalyticsBackend backend = (AnalyticsBackend) manager.backend;
                    ThreadChecks.checkThread();
                    backend.checkInitialized();
                    backend.handleDisconnect("Service disconnected");
                }
                return;
            }
            case 19:
                ((AdWebView) ((WebViewHolder) this.first).view).webView.evaluateJavascript((String) this.second, null);
                return;
            case 20:
                // Passes cancellation one way: a cancelled first future cancels the second with
                // interruption allowed. A first future that is not cancelled leaves the second
                // alone.
                if (((CancellableFuture) this.first).isCancelled()) {
                    ((Future) this.second).cancel(true);
                }
                return;
            case 21:
                ((TaskProvider) this.first).getTask().addOnCompleteListener(new CompletionForwarder((TaskCompletionSource) this.second, 25));
                return;
            case 22: {
                WebView webView = (AdWebViewImpl) this.first;
                String script = (String) this.second;
                boolean booleanValue;
                // Probe once whether evaluateJavascript is usable; otherwise fall back to a javascript: URL.
                synchronized (CollectionWrappers.class) {
                    // The result is kept in a static field shared by all web views and guarded by
                    // the class lock, so concurrent callers probe only once. An exception other
                    // than IllegalStateException escapes and leaves the field null, so the next
                    // call probes again.
                    if (CollectionWrappers.evaluateSupported == null) {
                        try {
                            webView.evaluateJavascript("(function(){})()", null);
                            CollectionWrappers.evaluateSupported = Boolean.TRUE;
                        } catch (IllegalStateException e5) {
                            CollectionWrappers.evaluateSupported = Boolean.FALSE;
                        }
                    }
                    booleanValue = CollectionWrappers.evaluateSupported;
                }
                if (booleanValue) {
                    webView.evaluateJavascript(script, null);
                } else {
                    // The fallback prefixes the script; for example, "f()" becomes the URL
                    // "javascript:f()".
                    webView.loadUrl("javascript:".concat(script));
                }
                return;
            }
            case 23: {
                MessageListener listener = ((MessageBridge) this.first).listener;
                // With no listener set, the message is dropped.
                if (listener != null) {
                    listener.onMessage((String) this.second);
                }
                return;
            }
            case 24:
                ((EventReporter) this.first).report((String) this.second, null);
                return;
            case 25: {
                Context context = (Context) this.first;
                AudioReadyCallback callback = (AudioReadyCallback) this.second;
                // The AudioManager is stored in a static field before the callback runs, so code
                // reacting to onReady can already read AudioState.audioManager.
                AudioState.audioManager = (AudioManager) context.getSystemService("audio");
                callback.onReady();
                return;
            }
            case 26: {
                AtomicInteger ignored = GcacheEvents.counter;
                ((JsBridge) this.first).dispatchEvent("onGcacheInfoEvent", (HashMap) this.second);
                return;
            }
            case 27: {
                VideoCommandSender sender = (VideoCommandSender) this.first;
                HashMap command = (HashMap) this.second;
                // Sends the command map to the sender's bridge as a pubVideoCmd event.
                sender.bridge.dispatchEvent("pubVideoCmd", command);
                return;
            }
            case 28: {
                RewardedAdapterInitializer initializer = (RewardedAdapterInitializer) this.first;
                Runnable runnable = (Runnable) this.second;
                // Must run on the main thread, and does nothing when no adapter settings exist.
                GamesErrors.checkMainThread("Adapters must be initialized on the main thread.");
                HashMap adapters = AdsRuntime.INSTANCE.appState.getSettings().getAdapterSettings().adapters;
                if (!adapters.isEmpty()) {
                    // The optional runnable in second runs first; if it throws, the warning is
                    // logged and no adapter is initialized.
                    if (runnable != null) {
                        try {
                            runnable.run();
                        } catch (Throwable e6) {
                            int ignored = AdLog.level;
                            AdLog.logWarning("Could not initialize rewarded ads.", e6);
                            return;
                        }
                    }
                    // Adapters are set up only while an init listener is registered.
                    if ((InitListener) ((AtomicReference) initializer.config.state.listenerRef).get() != null) {
                        HashMap hashMap = new HashMap<>();
                        Iterator iterator = adapters.values().iterator();
                        while (iterator.hasNext()) {
                            // Groups server parameters by adapter name across every config of
                            // every group. For example, a config with names [A, B] and params "x"
                            // and another with names [A] and null params give A to ["x"] and B to
                            // ["x"]. A name with only null params still gets an empty list.
                            for (AdapterConfig adapterConfig : (List<AdapterConfig>) ((AdapterGroup) iterator.next()).configs) {
                                String serverParams = adapterConfig.serverParams;
                                for (String adapterName : (List<String>) adapterConfig.adapterNames) {
                                    if (!hashMap.containsKey(adapterName)) {
                                        hashMap.put(adapterName, new ArrayList<>());
                                    }
                                    if (serverParams != null) {
                                        ((List) hashMap.get(adapterName)).add(serverParams);
                                    }
                                }
                            }
                        }
                        JSONObject jSONObject = new JSONObject();
                        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
                            String key = (String) entry.getKey();
                            try {
                                // Each adapter is built with the same empty JSONObject. A null
                                // entry, an unavailable wrapper or an adapter that declines
                                // canInitialize is skipped.
                                AdapterEntry adapterEntry = initializer.adapterFactory.create(key, jSONObject);
                                if (adapterEntry == null) {
                                    continue;
                                }
                                AdapterWrapper wrapper = (AdapterWrapper) adapterEntry.wrapper;
                                boolean unavailable = wrapper.isUnavailable();
                                MediationAdapter adapter = wrapper.adapter;
                                if (unavailable) {
                                    continue;
                                }
                                boolean canInitialize;
                                // Failures in canInitialize and in initialize are wrapped as
                                // AdapterException, so they reach the catch below. There they are
                                // logged for that adapter alone, and the loop goes on with the
                                // rest.
                                try {
                                    canInitialize = adapter.canInitialize();
                                } catch (Throwable th2) {
                                    throw new AdapterException(th2);
                                }
                                if (!canInitialize) {
                                    continue;
                                }
                                InitCallback initCallback = (InitCallback) adapterEntry.callback;
                                List list2 = (List) entry.getValue();
                                Context context2 = initializer.context;
                                try {
                                    adapter.initialize(new WrappedObject(context2), initCallback, list2);
                                } catch (Throwable th) {
                                    throw new AdapterException(th);
                                }
                                int ignored = AdLog.level;
                                AdLog.logDebug("Initialized rewarded video mediation adapter " + key);
                            } catch (AdapterException e) {
                                int ignored = AdLog.level;
                                AdLog.logWarning("Failed to initialize rewarded video mediation adapter \"" + key + "\"", e);
                            }
                        }
                    }
                }
                return;
            }
            default: {
                // Logs the JSON text, then passes the same object to the bridge's
                // AFMA_updateActiveView function.
                JSONObject jSONObject2 = (JSONObject) this.first;
                String jSONObject3 = jSONObject2.toString();
                int ignored = AdLog.level;
                AdLog.logDebug("Calling AFMA_updateActiveView(" + jSONObject3 + ")");
                ((JsBridge) this.second).callFunction("AFMA_updateActiveView", jSONObject2);
                return;
            }
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0: {
                // Builds a description that appends the callback in second as a new linked value
                // at the builder's tail.
                DescriptionBuilder builder = new DescriptionBuilder(DispatchRunnable.class.getSimpleName(), 7);
                TriggerUriCallback callback = (TriggerUriCallback) this.second;
                LinkedValue holder = new LinkedValue();
                ((LinkedValue) builder.tail).next = holder;
                builder.tail = holder;
                holder.value = callback;
                return builder.toString();
            }
            case 10: {
                // Shows the running task if there is one; otherwise the state number is mapped to
                // a name. For example, 3 gives "SequentialExecutorWorker{state=QUEUED}", and a
                // number outside 1 to 4 shows "null".
                Runnable running = (Runnable) this.first;
                if (running != null) {
                    return "SequentialExecutorWorker{running=" + running + "}";
                }
                int state = ((OrderedExecutor) this.second).workerState;
                return "SequentialExecutorWorker{state="
                        + (state != 1 ? state != 2 ? state != 3 ? state != 4 ? "null" : "RUNNING" : "QUEUED" : "QUEUING" : "IDLE")
                        + "}";
            }
            default:
                return super.toString();
        }
    }

    /**
     * The outer argument is ignored; the view goes into first.
     */
    public DispatchRunnable(Object outer, View view, Object second, int kind) {
        this.kind = kind;
        this.first = view;
        this.second = second;
    }

    /**
     * The flag is ignored, and second comes before first in the parameter list.
     */
    public DispatchRunnable(Object second, boolean flag, Object first, int kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    /**
     * Creates the kind-10 worker for the executor, with first null until a task is polled.
     */
    public DispatchRunnable(OrderedExecutor executor) {
        this.kind = 10;
        this.second = executor;
    }
}

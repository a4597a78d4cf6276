/*
 * Forwards metric calls to one pluggable observer and maps caller names to the instrument ids it
 * returns. Create methods call the observer on the caller's thread and store the id. Update
 * methods read the id and observer under the class lock, then call the observer on the main
 * thread. Tags and bucket boundaries go to the observer as Gson JSON. setObserver swaps the
 * observer, clears all ids and reruns every setup callback so that instruments can be created
 * again.
 */
package com.beltatia.platform.core.telemetry.legacy;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function0;
import com.google.gson.Gson;
import kotlin.LazyKt;
import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class Telemetry implements ITelemetry {

    private Telemetry() {
    }

    public static void invokeBlock(Function0 block) {
        runBlock(block);
    }

    /**
     * Created on first use via MainHandlerProvider; it is needed only when runOnMainThread is
     * called off the main thread.
     */
    private static final Lazy mainHandler$delegate = LazyKt.lazy(MainHandlerProvider.INSTANCE);

    private final Handler getMainHandler() {
        return (Handler) mainHandler$delegate.getValue();
    }

    /**
     * Null until setObserver is called; while it is null, create methods make nothing and updates
     * are dropped.
     */
    private static IAndroidTelemetryObserver telemetryObserver;
    private static final Gson gson;
    /**
     * Maps each name to its observer-issued id; the create methods write it, reads happen under
     * the lock, and setObserver empties it.
     */
    private static final ConcurrentHashMap<String, String> nameToInstrumentDict;
    /**
     * Rerun on every setObserver; the copy-on-write list lets that loop iterate a snapshot while
     * other threads register.
     */
    private static final CopyOnWriteArrayList<Function0> setupCallbacks;

    public static final Telemetry INSTANCE;

    /**
     * If an observer is already set, the callback also runs at once. Otherwise it is only stored,
     * and it runs when setObserver is next called.
     */
    public static final void registerSetupCallback(Function0 callback) {
        setupCallbacks.add(callback);
        if (telemetryObserver != null) {
            callback.invoke();
        }
    }

    private final void runOnMainThread(Function0 block) {
        // On the main thread the block runs before this method returns; elsewhere it is posted and
        // runs later, so update calls reach the observer only on the main thread.
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            block.invoke();
        } else {
            getMainHandler().post(() -> block.invoke());
        }
    }

    private static final void runBlock(Function0 block) {
        block.invoke();
    }

    public static final void setObserver(IAndroidTelemetryObserver callbacks) {
        synchronized (Telemetry.class) {
            telemetryObserver = callbacks;
            // Old ids mean nothing to the new observer, so they are cleared in the same locked
            // step; updates for those names are dropped until the names are created again.
            nameToInstrumentDict.clear();
        }
        // The loop runs outside the lock on the caller's thread; a callback added during the loop
        // is not in its snapshot and is not run here.
        for (Function0 callback : setupCallbacks) {
            callback.invoke();
        }
    }

    @Override
    public void addCounter(final String name, final int value, Map<String, String> tags) {
        final String tagsJson = gson.toJson(tags);
        final String instrumentName;
        final IAndroidTelemetryObserver telemetryObserverCopy;
        // Because this holds the same lock as setObserver, the pair comes from one side of a swap:
        // either the old observer with its ids, or the new observer with an emptied map.
        synchronized (Telemetry.class) {
            instrumentName = nameToInstrumentDict.get(name);
            telemetryObserverCopy = telemetryObserver;
        }
        // With no id (never created, create returned null, or cleared by setObserver), the update
        // is silently dropped.
        if (instrumentName != null) {
            // The observer is read once above, so the queued block uses the observer that was
            // current at call time, even if setObserver runs before the block does.
            if (telemetryObserverCopy != null) {
                runOnMainThread(new Function0() {
                    @Override
                    public Object invoke() {
                        invokeObserver();
                        return Unit.INSTANCE;
                    }

                    private final void invokeObserver() {
                        telemetryObserverCopy.addCounter(instrumentName, value, tagsJson);
                    }
                });
            }
        }
    }

    @Override
    public void createCounter(String name, String description, String unit, Map<String, String> tags) {
        // getClass() acts as a null check: a null name, description or unit throws
        // NullPointerException; tags is not checked.
        name.getClass(); description.getClass(); unit.getClass();
        String tagsJson = gson.toJson(tags);
        // With no observer nothing is created; create calls made inside a setup callback run again
        // once an observer is set.
        IAndroidTelemetryObserver instance = telemetryObserver;
        if (instance != null) {
            // Runs on the caller's thread because the id is stored at once; e.g. if the observer
            // returns "c1" for "requests", a later addCounter("requests", 1, tags) sends
            // addCounter("c1", 1, json).
            String instrumentName = instance.createCounter(name, description, unit, tagsJson);
            // A null id stores nothing, so updates for that name are dropped; creating the same
            // name again replaces its id.
            if (instrumentName != null) {
                nameToInstrumentDict.put(name, instrumentName);
            }
        }
    }

    @Override
    public void createGauge(String name, String description, String unit, Map<String, String> tags) {
        name.getClass(); description.getClass(); unit.getClass();
        String tagsJson = gson.toJson(tags);
        IAndroidTelemetryObserver instance = telemetryObserver;
        if (instance != null) {
            String instrumentName = instance.createGauge(name, description, unit, tagsJson);
            if (instrumentName != null) {
                nameToInstrumentDict.put(name, instrumentName);
            }
        }
    }

    @Override
    public void createHistogram(String name, String description, String unit, Map<String, String> tags, List<Double> bucketBoundaries) {
        name.getClass(); description.getClass(); unit.getClass();
        String tagsJson = gson.toJson(tags);
        String bucketBoundariesJson = gson.toJson(bucketBoundaries);
        IAndroidTelemetryObserver instance = telemetryObserver;
        if (instance != null) {
            String instrumentName = instance.createHistogram(name, description, unit, tagsJson, bucketBoundariesJson);
            if (instrumentName != null) {
                nameToInstrumentDict.put(name, instrumentName);
            }
        }
    }

    @Override
    public void observeHistogram(final String name, final double value, ConcurrentHashMap<String, String> tags) {
        final String tagsJson = gson.toJson(tags);
        final String instrumentName;
        final IAndroidTelemetryObserver telemetryObserverCopy;
        synchronized (Telemetry.class) {
            instrumentName = nameToInstrumentDict.get(name);
            telemetryObserverCopy = telemetryObserver;
        }
        if (instrumentName != null) {
            if (telemetryObserverCopy != null) {
                runOnMainThread(new Function0() {
                    @Override
                    public Object invoke() {
                        invokeObserver();
                        return Unit.INSTANCE;
                    }

                    private final void invokeObserver() {
                        telemetryObserverCopy.observeHistogram(instrumentName, value, tagsJson);
                    }
                });
            }
        }
    }

    @Override
    public void setGauge(final String name, final int value, Map<String, String> tags) {
        final String tagsJson = gson.toJson(tags);
        final String instrumentName;
        final IAndroidTelemetryObserver telemetryObserverCopy;
        synchronized (Telemetry.class) {
            instrumentName = nameToInstrumentDict.get(name);
            telemetryObserverCopy = telemetryObserver;
        }
        if (instrumentName != null) {
            if (telemetryObserverCopy != null) {
                runOnMainThread(new Function0() {
                    @Override
                    public Object invoke() {
                        invokeObserver();
                        return Unit.INSTANCE;
                    }

                    private final void invokeObserver() {
                        telemetryObserverCopy.setGauge(instrumentName, value, tagsJson);
                    }
                });
            }
        }
    }

    static {
        // INSTANCE is built first, which is harmless because the constructor reads no fields; the
        // handler delegate is already set, since its initializer comes before this block.
        Telemetry telemetry = new Telemetry();
        INSTANCE = telemetry;
        gson = new Gson();
        nameToInstrumentDict = new ConcurrentHashMap<>();
        setupCallbacks = new CopyOnWriteArrayList<>();
    }


}

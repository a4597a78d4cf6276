/*
 * Receives Android activity lifecycle and memory callbacks for the whole Application and fans each
 * one out to two audiences: function callbacks kept in per-event lists, and
 * IApplicationEventsObserver objects kept in one shared list. Nothing is delivered until
 * initialize registers the singleton on an activity's application, and destroy detaches it again.
 * Each callback walks the matching list with iterate and a dispatch object carrying the activity
 * or memory level. Paused, started, save-state and configuration callbacks deliver nothing.
 */
package com.beltatia.platform.core.applicationevents;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;


import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;
import kotlin.jvm.functions.Function1;

public final class ApplicationEvents implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    public static final int TRIM_MEMORY_BACKGROUND = 40;
    public static final int TRIM_MEMORY_UI_HIDDEN = 20;

    /**
     * Each function list is static, so it outlives initialize and destroy; copy-on-write iteration
     * works on a snapshot, so adding a callback during dispatch does not affect the loop in
     * progress.
     */
    private static final CopyOnWriteArrayList<Function1> launchedObservers = new CopyOnWriteArrayList(
            new ArrayList());

    private static final CopyOnWriteArrayList<Function1> foregroundObservers = new CopyOnWriteArrayList(
            new ArrayList());

    private static final CopyOnWriteArrayList<Function1> backgroundObservers = new CopyOnWriteArrayList(
            new ArrayList());

    private static final CopyOnWriteArrayList<Function1> terminateObservers = new CopyOnWriteArrayList(
            new ArrayList());

    private static final CopyOnWriteArrayList<Function1> lowMemoryObservers = new CopyOnWriteArrayList(
            new ArrayList());

    /**
     * Observers here get all five events, unlike the function lists, which each get one.
     */
    private static final CopyOnWriteArrayList<com.beltatia.platform.core.applicationevents.IApplicationEventsObserver> applicationEventsObservers = new CopyOnWriteArrayList(
            new ArrayList());
    public static final ApplicationEvents INSTANCE;

    /**
     * The application context is cast to Application, so an activity whose context is not one
     * throws ClassCastException; the observer lists are not cleared, so entries fire again after a
     * later initialize.
     */
    public static final void destroy(Activity activity) {
        Context applicationContext = activity.getApplicationContext();
        Application application = (Application) applicationContext;
        application.unregisterActivityLifecycleCallbacks(INSTANCE);
        application.unregisterComponentCallbacks(INSTANCE);
    }

    /**
     * Function callbacks always run before observers, and both receive the same level.
     */
    private final void handleMemoryEvent(int level) {
        iterate(lowMemoryObservers, new LowMemoryLevelDispatch(level));
        iterate(applicationEventsObservers, new LowMemoryObserverDispatch(level));
    }

    /**
     * Must run before any event is delivered; it uses the activity only to reach its application.
     */
    public static final void initialize(Activity activity) {
        Context applicationContext = activity.getApplicationContext();
        Application application = (Application) applicationContext;
        com.beltatia.platform.core.applicationevents.ApplicationEvents events = INSTANCE;
        // unregister first so repeated initialization does not add duplicate callbacks
        application.unregisterComponentCallbacks(events);
        application.registerComponentCallbacks(events);
        application.unregisterActivityLifecycleCallbacks(events);
        application.registerActivityLifecycleCallbacks(events);
    }

    /**
     * An exception thrown by any callback stops the loop and propagates, so the remaining entries
     * are skipped for that event.
     */
    private final <T> void iterate(Collection<? extends T> collection, Function1 block) {
        Iterator<? extends T> iterator = collection.iterator();

        while (iterator.hasNext()) {
            Object it = iterator.next();
            block.invoke(it);
        }

    }

    public static final void register(
            Activity activity,
            IApplicationEventsObserver observer) {
        // Adding is not deduplicated: an observer registered twice is called twice per event, and
        // each unregister removes one occurrence.
        applicationEventsObservers.add(observer);
    }

    public static final void unregister(
            Activity activity,
            com.beltatia.platform.core.applicationevents.IApplicationEventsObserver observer) {
        applicationEventsObservers.remove(observer);
    }

    private ApplicationEvents() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        iterate(launchedObservers, new ActivityCreatedDispatch(activity));
        iterate(applicationEventsObservers, ActivityCreatedObserverDispatch.INSTANCE);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        iterate(terminateObservers, new ActivityDestroyedDispatch(activity));
        iterate(applicationEventsObservers, ActivityDestroyedObserverDispatch.INSTANCE);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        iterate(foregroundObservers, new ActivityResumedDispatch(activity));
        iterate(applicationEventsObservers, ActivityResumedObserverDispatch.INSTANCE);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        iterate(backgroundObservers, new ActivityStoppedDispatch(activity));
        iterate(applicationEventsObservers, ActivityStoppedObserverDispatch.INSTANCE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        // onLowMemory is reported as level 40, so both observer kinds handle it through the same
        // level path as onTrimMemory; onTrimMemory(20) passes 20 through unchanged.
        this.handleMemoryEvent(TRIM_MEMORY_BACKGROUND);
    }

    @Override
    public void onTrimMemory(int level) {
        this.handleMemoryEvent(level);
    }

    /**
     * A null type throws NullPointerException at the switch; low-memory blocks are rejected here
     * because they are called with an int level rather than an Activity.
     */
    public final void register(Function1 block, com.beltatia.platform.core.applicationevents.ApplicationEvents.EventType type) {
        switch (type) {
            case LAUNCHED:
                launchedObservers.add(block);
                break;
            case FOREGROUND:
                foregroundObservers.add(block);
                break;
            case BACKGROUND:
                backgroundObservers.add(block);
                break;
            case TERMINATE:
                terminateObservers.add(block);
                break;
            case LOW_MEMORY:
                throw new IllegalArgumentException("Use registerLowMemory for LOW_MEMORY events");
            default:
                break;
        }

    }

    public final void registerLowMemory(Function1 block) {
        lowMemoryObservers.add(block);
    }

    public static enum EventType {
        LAUNCHED,
        FOREGROUND,
        BACKGROUND,
        TERMINATE,
        LOW_MEMORY;

        private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries getEntries() {
            return ENTRIES;
        }
    }

    static {
        // Runs after the static list initializers above, so the lists exist before INSTANCE can
        // receive any callback.
        INSTANCE = new com.beltatia.platform.core.applicationevents.ApplicationEvents();
    }
}

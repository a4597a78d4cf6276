/*
 * Adapts the platform's IAnalyticsManager onto an AnalyticsManager, forwarding events, screen
 * tracking, uploads and header changes straight to the wrapped manager. Platform listeners and
 * header modifiers are wrapped in adapter objects before the manager sees them. Listener wrappers
 * are also kept in listenersMap, because the manager only knows the wrapper, and removeListener
 * must hand it back that same wrapper. getFIU is the one call that reads the static
 * AnalyticsWrapper instead of the injected manager.
 */
package com.beltatia.platform.analyticsadapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldatec.libs.analytics.AnalyticsManager;
import com.eldatec.libs.analytics.unity.AnalyticsWrapper;
import com.beltatia.platform.services.analytics.AnalyticsHeaderModifier;
import com.beltatia.platform.services.analytics.AnalyticsListener;
import com.beltatia.platform.services.analytics.IAnalyticsManager;

import java.util.HashMap;
import java.util.Map;

public class TfgAnalyticsAdapter implements IAnalyticsManager {

    private AnalyticsManager tfgAnalytics;
    /**
     * Each added listener produces two keys, for example "com.x.Foo" and "com.x.Foo@1234", both
     * pointing to the same wrapper.
     */
    private HashMap<String, com.eldatec.libs.analytics.AnalyticsListener> listenersMap;

    public TfgAnalyticsAdapter(AnalyticsManager tfgAnalytics) {
        this.tfgAnalytics = tfgAnalytics;
        listenersMap = new HashMap<>();
    }

    @Override
    public void addHeaderModifier(@NonNull AnalyticsHeaderModifier headerModifier) {
        // A new wrapper is made on every call and is not kept, so this adapter holds no reference
        // to remove it by later.
        this.tfgAnalytics.addHeaderModifier(new PlatformAnalyticsHeaderModifierAdapter(headerModifier));
    }

    @Override
    public void addListener(@NonNull AnalyticsListener listener) {
        // Kept under the listener's class name and under its identity, so each instance keeps its
        // own adapter while any instance of the class still finds the latest one.
        String className = listener.getClass().getName();
        PlatformAnalyticsListenerAdapter listenerAdapter = new PlatformAnalyticsListenerAdapter(listener);
        listenersMap.put(className, listenerAdapter);
        listenersMap.put(className + "@" + System.identityHashCode(listener), listenerAdapter);
        this.tfgAnalytics.addListener(listenerAdapter);
    }

    @NonNull
    @Override
    public String getFIU() {
        // Read from the static AnalyticsWrapper, not from tfgAnalytics, so it does not depend on
        // which manager was injected.
        return AnalyticsWrapper.GetFirstInstallId();
    }

    @Override
    public void updateInstance() {

    }

    @Override
    public boolean isDebug() {
        return this.tfgAnalytics.isDebug();
    }

    @Override
    public void removeListener(@NonNull AnalyticsListener listener) {
        // Lookup is by identity first, so only this instance's adapter is removed; another
        // instance of the same class removes the class's latest adapter, whose entry stays.
        String className = listener.getClass().getName();
        // Removing the identity key means a second removal of the same instance falls back to the
        // class-name entry, which is never removed.
        com.eldatec.libs.analytics.AnalyticsListener listenerAdapter = listenersMap.remove(className + "@" + System.identityHashCode(listener));
        if (listenerAdapter == null) {
            listenerAdapter = listenersMap.get(className);
        }
        if (listenerAdapter != null) {
            this.tfgAnalytics.removeListener(listenerAdapter);
        }
    }

    @Override
    public void sendEvent(@NonNull String name) {
        this.tfgAnalytics.sendEvent(name);
    }

    @Override
    public void sendEvent(@NonNull String name, @NonNull Map<String, String> eventParams) {
        this.tfgAnalytics.sendEvent(name, eventParams);
    }

    @Override
    public boolean sendEventOnce(@NonNull String name, @NonNull Map<String, String> eventParams) {
        return this.tfgAnalytics.sendEventOnce(name, eventParams);
    }

    @Override
    public void trackScreen(@NonNull String screenName) {
        this.tfgAnalytics.trackScreen(screenName);
    }

    @Override
    public void triggerAllEventsUpload() {
        this.tfgAnalytics.triggerAllEventsUpload();
    }

    @Override
    public void addHeaderModifier(@Nullable String headerName, @NonNull String headerValue) {
        // A null header name is passed on unchanged; this adapter does not check it.
        this.tfgAnalytics.addHeaderModifier(headerName, headerValue);
    }
}

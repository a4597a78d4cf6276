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
    private HashMap<String, com.eldatec.libs.analytics.AnalyticsListener> listenersMap;

    /**
     * Each wrapped manager gets its own map, so class-name keys are tracked per instance.
     */
    public TfgAnalyticsAdapter(AnalyticsManager tfgAnalytics) {
        this.tfgAnalytics = tfgAnalytics;
        listenersMap = new HashMap<>();
    }

    @Override
    public void addHeaderModifier(@NonNull AnalyticsHeaderModifier headerModifier) {
        // A new wrapper is made on every call and not kept, so each call registers a separate
        // modifier.
        this.tfgAnalytics.addHeaderModifier(new PlatformAnalyticsHeaderModifierAdapter(headerModifier));
    }

    @Override
    public void addListener(@NonNull AnalyticsListener listener) {
        // Keyed by class name, so one adapter per listener class is remembered; a second listener
        // of the same class replaces the entry, while both stay registered.
        String className = listener.getClass().getName();
        PlatformAnalyticsListenerAdapter listenerAdapter = new PlatformAnalyticsListenerAdapter(listener);
        listenersMap.put(className, listenerAdapter);
        this.tfgAnalytics.addListener(listenerAdapter);
    }

    @NonNull
    @Override
    public String getFIU() {
        // Read statically from AnalyticsWrapper, not from tfgAnalytics.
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
        // Lookup is by class name, so any instance of the same class removes the remembered
        // adapter. The map entry is left in place.
        com.eldatec.libs.analytics.AnalyticsListener listenerAdapter = listenersMap.get(listener.getClass().getName());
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
        this.tfgAnalytics.addHeaderModifier(headerName, headerValue);
    }
}

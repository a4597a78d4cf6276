/*
 * Adapts the AnalyticsProvider calls to the class-level TopazClient. Event, screen and identifier
 * calls are forwarded with their arguments, and session start and end map to init or open and to
 * close. The constructor only stores settings, and TopazClient.init receives them on the first
 * startSession that finds the client uninitialised. Calls made before that startSession reach
 * TopazClient before init has been called from here.
 */
package com.beltatia.platform.services.analytics;

import android.content.Context;

import com.beltatia.platform.services.analytics.topaz.AnalyticsTelemetry;
import com.beltatia.platform.services.analytics.topaz.SupportedPlatforms;
import com.beltatia.platform.services.analytics.topaz.TopazClient;
import com.beltatia.platform.services.analytics.topaz.TopazIdentification;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TopazAnalytics implements AnalyticsProvider {
    private final AnalyticsTelemetry analyticsTelemetry;

    private final boolean isReinstall;

    private final SupportedPlatforms platform;

    private final boolean runningOnDebugMode;

    private final boolean singleActivity;

    private final OnSessionCloseListener sessionCloseListener;

    private final TopazIdentification topazIdentification;

    private final String topazAppId;

    public TopazAnalytics(boolean singleActivity, SupportedPlatforms platform, boolean runningOnDebugMode, String topazAppId, boolean isReinstall, OnSessionCloseListener sessionCloseListener, TopazIdentification topazIdentification, AnalyticsTelemetry analyticsTelemetry) {
        Intrinsics.checkNotNullParameter(platform, "");
        Intrinsics.checkNotNullParameter(topazAppId, "");
        Intrinsics.checkNotNullParameter(sessionCloseListener, "");
        Intrinsics.checkNotNullParameter(topazIdentification, "");
        this.singleActivity = singleActivity;
        this.platform = platform;
        this.runningOnDebugMode = runningOnDebugMode;
        this.topazAppId = topazAppId;
        this.isReinstall = isReinstall;
        this.sessionCloseListener = sessionCloseListener;
        this.topazIdentification = topazIdentification;
        this.analyticsTelemetry = analyticsTelemetry;
    }

    // Kotlin default-arguments constructor: bit 0x80 of the mask selects no telemetry
    public TopazAnalytics(boolean singleActivity, SupportedPlatforms platform, boolean runningOnDebugMode, String topazAppId, boolean isReinstall, OnSessionCloseListener sessionCloseListener, TopazIdentification topazIdentification, AnalyticsTelemetry analyticsTelemetry, int defaultsMask, DefaultConstructorMarker marker) {
        // Example: mask 0x80 replaces the telemetry argument with null; the other parameters have
        // no defaults here and pass through.
        this(singleActivity, platform, runningOnDebugMode, topazAppId, isReinstall, sessionCloseListener, topazIdentification, (defaultsMask & 0x80) != 0 ? null : analyticsTelemetry);
    }

    /**
     * Asks the AnalyticsManager singleton for a new header each time it is invoked, instead of
     * storing one.
     */
    private static final Map createSessionHeader() {
        return AnalyticsManager.Companion.getInstance().createHeader();
    }

    public final SupportedPlatforms getPlatform$platform_release() {
        return this.platform;
    }

    @Override
    public void endSession(Context context) {
        Intrinsics.checkNotNullParameter(context, "");
        // The context is checked for null but not passed on; the next startSession takes the open
        // branch if TopazClient still reports itself initialised.
        TopazClient.close();
    }

    @Override
    public void sendEvent(String eventName, Map<String, String> values, List<String> properties) {
        Intrinsics.checkNotNullParameter(eventName, "");
        Intrinsics.checkNotNullParameter(values, "");
        Intrinsics.checkNotNullParameter(properties, "");
        TopazClient.tagEvent(eventName, values, properties);
    }

    @Override
    public void setValueForIdentifier(String identifier, String value) {
        Intrinsics.checkNotNullParameter(identifier, "");
        Intrinsics.checkNotNullParameter(value, "");
        TopazClient.setValueForIdentifier(identifier, value);
    }

    @Override
    public void startSession(Context context) {
        Intrinsics.checkNotNullParameter(context, "");
        // On the first call isInitialized is false, so init receives every stored setting; later
        // calls only reopen, and the stored settings are not sent again.
        if (TopazClient.isInitialized()) {
            TopazClient.open();
        } else {
            TopazClient.init(context, this.singleActivity, this.platform, this.runningOnDebugMode, this.topazAppId, this.isReinstall, this.sessionCloseListener, this.topazIdentification, this.analyticsTelemetry);
            // Set right after init on the same branch, so the creator is installed once per
            // initialisation.
            TopazClient.setSessionHeaderCreator(TopazAnalytics::createSessionHeader);
        }
    }

    @Override
    public void trackScreen(String screenName) {
        Intrinsics.checkNotNullParameter(screenName, "");
        TopazClient.tagScreen(screenName);
    }

    /**
     * Not part of the provider interface, so callers need a TopazAnalytics reference to force an
     * upload.
     */
    public final void triggerAllEventsUpload() {
        TopazClient.triggerAllEventsUpload();
    }

    @Override
    public void updateInstance() {
        TopazClient.updateInstance();
    }

    @Override
    public void sendEvent(String eventName, Map<String, String> values) {
        Intrinsics.checkNotNullParameter(eventName, "");
        Intrinsics.checkNotNullParameter(values, "");
        TopazClient.tagEvent(eventName, values);
    }

    @Override
    public void sendEvent(String eventName) {
        Intrinsics.checkNotNullParameter(eventName, "");
        TopazClient.tagEvent(eventName);
    }

    @Override
    public void sendEvent(String eventName, Map<String, String> values, List<String> properties, long timestamp) {
        Intrinsics.checkNotNullParameter(eventName, "");
        Intrinsics.checkNotNullParameter(values, "");
        Intrinsics.checkNotNullParameter(properties, "");
        TopazClient.tagEvent(eventName, values, properties, timestamp);
    }
}

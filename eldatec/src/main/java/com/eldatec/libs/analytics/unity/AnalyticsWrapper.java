/*
 * Static entry points over one AnalyticsManager and AnalyticsInfoRetriever. Init stores the
 * application context and builds the manager with Topaz, both data modifiers and the upload
 * settings. The other methods forward to that instance, or to the retriever with the stored
 * context, so Init must be called first. Two replaceable static maps, header and extra data, are
 * copied by addHeader and addExtraData into maps supplied by the caller.
 */
package com.eldatec.libs.analytics.unity;

import android.app.Activity;
import android.content.Context;

import com.eldatec.libs.analytics.AnalyticsInfoRetriever;
import com.eldatec.libs.analytics.AnalyticsManager;
import com.eldatec.libs.core.Logger;
import com.eldatec.libs.gdpr.GDPRHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import dorsavan.ads.ExtraDataModifier;
import dorsavan.ads.HeaderDataModifier;
import dorsavan.ads.LibraryVersion;

/**
 * Static wrapper around AnalyticsManager
 */
@SuppressWarnings({"WeakerAccess", "unused", "FieldCanBeLocal"})
public class AnalyticsWrapper {

    private static Context context;
    public static AnalyticsManager instance;
    // Replaced wholesale by SetHeader and SetExtraData. Both start empty.
    private static Map<String,String> header = new HashMap<>();
    private static Map<String,String> extraData = new HashMap<>();

    /*
     * Add a header modifier
     */
    public static void AddHeaderModifier(String key, String value) {
        instance.addHeaderModifier(key, value);
    }

    // The long is narrowed to int, so values beyond the int range wrap; for example, 4294967297
    // becomes 1.
    public static void EventCountThreshold(long count) {
        instance.eventCountThreshold((int)count);
    }

    public static String GetActivationDate() {
        return AnalyticsInfoRetriever.getActivationDate(context);
    }

    public static String GetFirstInstallAppVersion() {
        return AnalyticsInfoRetriever.getFirstInstallAppVersion(context);
    }

    public static String GetFirstInstallId() {
        return AnalyticsInfoRetriever.getFirstInstallId(context);
    }

    public static int GetSessionCount() {
        return (int)AnalyticsInfoRetriever.getSessionCount(context);
    }

    public static void Init(Activity activity, boolean debug) {
        // Uses no Topaz app ID and 30 for both the event count threshold and the upload interval.
        Init(activity, debug, null, 30, 30);
    }

    public static void Init(Activity activity, boolean debug, String topazAppId, long topazEventCountThreshold, long topazUploadInterval) {

        // Kept for the retriever calls below, each of which takes this stored context.
        context = activity.getApplicationContext();
        instance = AnalyticsManager.init(activity, GDPRHelper.getInstance())
                .withTopaz(true)
                .withTopazAppId(topazAppId)
                .withDebug(debug)
                .withModifier(new HeaderDataModifier())
                .withModifier(new ExtraDataModifier())
                .withTopazEventCountThreshold((int)topazEventCountThreshold)
                .withTopazUploadInterval(topazUploadInterval)
                .finishInit();

        if (debug) {
            Logger.setEnabled(true);
            // Loads LibraryVersion; the value itself is not used
            int value = LibraryVersion.value;
        }

    }

    public static boolean IsFirstRun() {
        return AnalyticsInfoRetriever.isFirstRun(context);
    }

    // Reports a reinstall whenever the stored first-install flag is not the string "true",
    // including when the flag is absent.
    public static boolean IsReinstall() {
        return !AnalyticsInfoRetriever.isFirstInstall(context);
    }

    public static boolean IsRooted() {
        return false;
    }

    public static void LogEvent(String eventId, Map<String,String> eventData, boolean sendOnce) {
        if (sendOnce) {
            instance.sendEventOnce(eventId, eventData);
        } else {
            instance.sendEvent(eventId, eventData);
        }
    }

    public static void LogEvent(String eventId, String[] keys, String[] values, int size, boolean sendOnce) {

        // Keys end up in sorted order. For keys {"b","a"} with values {"2","1"} and size 2, the
        // map is {a=1, b=2}. Only the first size pairs are read, so size must not exceed either
        // array's length. A repeated key keeps its later value.
        Map<String,String> result = new TreeMap<>();

        for (int i = 0; i < size; i++) {
            result.put(keys[i], values[i]);
        }

        LogEvent(eventId, result, sendOnce);
    }

    public static void PeriodicUploadInterval(long value) {
        instance.periodicUploadInterval(value);
    }

    public static void SetExtraData(Map<String,String> data) {
        extraData = data;
    }

    public static void SetHeader(Map<String,String> newHeader) {
        header = newHeader;
    }

    public static void TrackScreen(String name) {
        instance.trackScreen(name);
    }

    public static void TriggerAllEventsUpload() {
        instance.triggerAllEventsUpload();
    }
    public static void addExtraData(String gridId, Map addTo) {
        copyExtraData(gridId, addTo);
    }

    public static void addHeader(Map addTo) {
        copyHeader(addTo);
    }

    private static void copyExtraData(String gridId, Map extra) {
        if (extraData != null && extraData.size() > 0) {
            extra.putAll(extraData);
        }
    }

    // Copies the stored header into the caller's map, overwriting equal keys. A null or empty
    // header leaves the map unchanged.
    private static void copyHeader(Map options) {
        if (header != null && header.size() > 0) {
            options.putAll(header);
        }
    }
}

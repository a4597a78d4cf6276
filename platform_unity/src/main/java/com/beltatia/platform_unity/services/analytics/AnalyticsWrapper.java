/*
 * Holds one static IAnalyticsManager for Unity, built by the first Init through AnalyticsManager's
 * builder, and forwards events, screens and uploads to it. Init must run first, because the
 * forwarding methods call instance without a null check. Header and extra-data maps set from Unity
 * are kept in static fields. They are merged into the maps passed to applyHeader and
 * applyExtraData. Session-count and first-run queries read legacy data through the context stored
 * by Init.
 */
package com.beltatia.platform_unity.services.analytics;

import android.app.Activity;
import android.content.Context;

import com.eldatec.libs.core.Logger;
import com.beltatia.platform.services.analytics.AnalyticsManager;
import com.beltatia.platform.services.analytics.IAnalyticsManager;
import com.beltatia.platform.services.analytics.OnSessionCloseListener;
import com.beltatia.platform.services.analytics.topaz.Constants;
import com.beltatia.platform.services.analytics.topaz.LegacyTopazInfoRetriever;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TreeMap;

import dorsavan.ads.DeviceModifier;
import dorsavan.ads.SessionModifier;

public class AnalyticsWrapper {

    /**
     * Assigned by the first Init here. AnalyticsUnityBridge also reads it to tell an external
     * manager from the platform's own.
     */
    public static IAnalyticsManager instance;
    /**
     * This is the application context, not the activity. It is null before Init, so
     * GetSessionCount and IsFirstRun depend on Init having run.
     */
    private static Context context;

    /**
     * SetHeader and SetExtraData replace these maps whole and may set them to null, which the two
     * modifiers below tolerate.
     */
    private static Map<String, String> header = new HashMap<>();
    private static Map<String, String> extraData = new HashMap<>();

    public static void AddHeaderModifier(String param, String data){
        instance.addHeaderModifier(param, data);
    }

    private static void extraDataModifier(String bridagingPayload, Map headerMap)
    {
        if(extraData != null && extraData.size() > 0)
        {
            // putAll overwrites keys already in the caller's map, so the stored values win on a
            // clash.
            headerMap.putAll(extraData);
        }
    }

    private static void headerModifier(Map headerMap)
    {
        if(header != null && header.size() > 0)
        {
            headerMap.putAll(header);
        }
    }

    // Converts a "yyyy-MM-dd'T'HH:mm:ss'Z'" UTC timestamp to a "yyyy-MM-dd" date; null if it cannot be parsed.
    private static String FormatDateString(String date_string){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // The parser and the formatter both use UTC, so the resulting day is not shifted by the
        // device time zone.
        format.setTimeZone( new SimpleTimeZone(SimpleTimeZone.UTC_TIME, "UTC") );
        try{
            // A string that does not match the pattern throws ParseException, and the method then
            // returns null.
            Date date = format.parse(date_string);
            SimpleDateFormat debug_format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            debug_format.setTimeZone( new SimpleTimeZone(SimpleTimeZone.UTC_TIME, "UTC") );
            return debug_format.format(date);
        } catch (ParseException e){
            Logger.warn(AnalyticsWrapper.class, "Failed to parse install date '" + date_string + "'; first-install date unavailable", e);
            return null;
        }
    }

    public static int GetSessionCount(){
        // The cast narrows the legacy count to an int.
        return (int)LegacyTopazInfoRetriever.getSessionCount(context);
    }

    public static void Init(Activity coreactivity, boolean enable_debug)
    {
        // Convenience form with no app id, no Unity callback and no username, and with fixed
        // first-install and current-install values.
        Init(coreactivity, enable_debug, null, "", "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", "1970-01-01T00:00:00Z", "1.0.0", "1", false, null, null);
    }

    public static void Init(Activity coreactivity, boolean enable_debug, String app_id, String topaz_account_id, String fi_guid, String current_guid, String fi_timestamp, String fi_appversion, String fi_appversioncode, boolean isReinstalled, IAnalyticsUnityAndroidCallbackBridge callback, String username)
    {
        // A second Init ignores all of its arguments, including a new callback, and only asks the
        // existing manager to update itself.
        if(instance != null){
            Logger.warn(AnalyticsWrapper.class, "Analytics Manager already initialized, updating existing instance instead of initializing a new one.");
            instance.updateInstance();

            return;
        }

        // Each session-close length goes straight to the Unity callback given here, if any.
        OnSessionCloseListener m_callback = new OnSessionCloseListener() {
          public void OnUploadCloseEventWithSessionLength(final double sessionLength){
              if (callback != null) {
                  callback.OnSessionClosed(sessionLength);
              }
          }
        };

        context = coreactivity.getApplicationContext();

        // FormatDateString reduces the first-install timestamp to its UTC day. If the timestamp
        // does not parse, null is passed on as the date.
        instance = AnalyticsManager.init(coreactivity)
                                .withTopaz(true)
                                .withTopazAppId(app_id)
                                .withAccountId(topaz_account_id)
                                .withFirstInstallInfo(fi_guid,
                                FormatDateString(fi_timestamp),
                                fi_appversion,
                                fi_appversioncode)
                                .withCurrentInstallInfo(current_guid)
                                .withReinstallFlag(isReinstalled)
                                .withDebug(enable_debug)
                                .withModifier(new SessionModifier())
                                .withModifier(new DeviceModifier())
                                .withSessionCloseListener(m_callback)
                                .finishInit();

        if(enable_debug)
        {
            Logger.setEnabled(true);
            Constants.IS_LOGGABLE = false;
        }
    }

    public static boolean IsFirstRun()
    {
        return LegacyTopazInfoRetriever.legacyIsFirstRun(context);
    }

    public static void LogEvent(String eventName, Map<String, String> params, boolean oneTime)
    {
        // oneTime selects sendEventOnce over sendEvent, and the manager decides what "once" means.
        if(oneTime){
            instance.sendEventOnce(eventName, params);
        }
        else{
            instance.sendEvent(eventName, params);
        }
    }

    public static void LogEvent(String eventName, String[] parse_array, String[] values_array, int loop_count, boolean oneTime){
        // TreeMap sorts the keys and keeps the last value for a repeated key. For example, keys b,
        // a with values 1, 2 give {a=2, b=1}. loop_count must not exceed the length of either
        // array, and a null key throws.
        Map<String,String> params = new TreeMap<String,String>();
        for(int i = 0; i < loop_count; i++){
            params.put(parse_array[i], values_array[i]);
        }

        LogEvent(eventName, params, oneTime);
    }

    public static void TrackScreen(String name)
    {
        instance.trackScreen(name);
    }

    public static void TriggerAllEventsUpload()
    {
        instance.triggerAllEventsUpload();
    }

    public static void SetHeader(Map<String, String> map){
        // Stored by reference, so later changes to the caller's map show up in applyHeader.
        header = map;
    }

    public static void SetExtraData(Map<String, String> map) {extraData = map; }

    /**
     * Changes the map it is given instead of returning a new one.
     */
    public static void applyHeader(Map mapHeader){
        headerModifier(mapHeader);
    }

    public static void applyExtraData(String event, Map mapEventData){
        extraDataModifier(event, mapEventData);
    }
}

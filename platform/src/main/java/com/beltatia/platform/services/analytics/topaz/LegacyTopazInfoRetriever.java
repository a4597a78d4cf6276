package com.beltatia.platform.services.analytics.topaz;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.eldatec.libs.core.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The install facts of the analytics engine, in the default preferences that the legacy library
 * used too ("fiu", "activation_date", "last_access", "FIRSTRUN", "session_count"), so an update
 * from the legacy library keeps its install. init writes them on the first run.
 */
public final class LegacyTopazInfoRetriever {
    static final String SESSION_COUNT = "session_count";
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private static volatile String advertisingId;
    /** The first install id that this process created, so the whole first run counts as first. */
    private static String createdFirstInstallId;
    private static String previousAccessDate;

    private LegacyTopazInfoRetriever() {
    }

    public static synchronized void init(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        String today = today();
        if (prefs.getBoolean("FIRSTRUN", true)) {
            createdFirstInstallId = UUID.randomUUID().toString();
            edit.putBoolean("FIRSTRUN", false);
            edit.putString("fiu", createdFirstInstallId);
            edit.putString("activation_date", today);
        }
        if (previousAccessDate == null) previousAccessDate = prefs.getString("last_access", today);
        edit.putString("last_access", today).commit();
        Context appContext = context.getApplicationContext();
        executor.execute(() -> {
            try {
                advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
            } catch (Exception e) {
                Logger.warn(LegacyTopazInfoRetriever.class, "Advertising id unavailable", e);
            }
        });
    }

    public static String getActivationDate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("activation_date", null);
    }

    /** The advertising id read at init, or null until it is read. */
    public static String getLegacyAdvertisingId() {
        return advertisingId;
    }

    public static String getLegacyFirstInstallId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("fiu", null);
    }

    public static synchronized boolean legacyIsFirstRun(Context context) {
        String fiu = getLegacyFirstInstallId(context);
        return fiu != null && fiu.equals(createdFirstInstallId);
    }

    /** The date of the run before this one (today on the first run). */
    public static synchronized String getLastAccessDate(Context context) {
        return previousAccessDate != null ? previousAccessDate
                : PreferenceManager.getDefaultSharedPreferences(context).getString("last_access", null);
    }

    public static long getSessionCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(SESSION_COUNT, 0L);
    }

    static synchronized long countSession(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long count = prefs.getLong(SESSION_COUNT, 0L) + 1;
        prefs.edit().putLong(SESSION_COUNT, count).commit();
        return count;
    }

    private static String today() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}

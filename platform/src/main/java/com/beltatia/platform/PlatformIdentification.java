/*
 * Supplies identifiers: the Google advertising ID and its limit-ad-tracking flag, both passed
 * through AdIdSwapperKt, and the app build number. It also reads legacy install IDs and an install
 * date from default shared preferences or a LocalyticsProvider table, and returns a generated
 * device ID. Most public static methods turn missing data or failures into an empty string, false
 * or 0, but getBuildNumber and getLegacyInstallId can still throw. INSTANCE is the way to reach
 * convertToUnixTimestamp.
 */
package com.beltatia.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.beltatia.ageassurance.AdIdSwapperKt;
import com.beltatia.platform.services.analytics.topaz.LegacyTopazInfoRetriever;
import com.beltatia.platform.services.analytics.topaz.LocalyticsProvider;
import com.beltatia.platform.services.identification.DeviceIdGenerator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.text.StringsKt;

public final class PlatformIdentification {

    private static final String TAG = "PlatformIdentification";

    /**
     * getAdvertisingIdInfo blocks on a service call and throws on the main thread, so this must
     * run off it; any exception is logged and gives an empty string.
     */
    public static final String getAdId(Context context) {
        try {
            return String.valueOf(AdIdSwapperKt.getOriginalId(AdvertisingIdClient.getAdvertisingIdInfo(context)));
        } catch (Exception e) {
            Log.w(TAG, "Could not retrieve Google Advertising ID; attribution/targeting may be degraded.", e);
            return "";
        }
    }

    /**
     * The package lookup sits outside the try, so a missing package reaches the caller through the
     * throws clause; inside, API 28 and later read the long version code.
     */
    public static final String getBuildNumber(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        try {
            // Lets the compiler accept the fallback handler below
            if (false) {
                throw (PackageManager.NameNotFoundException) null;
            }
            return Build.VERSION.SDK_INT >= 28 ? String.valueOf(packageInfo.getLongVersionCode()) : String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Failed to read app build number from PackageManager; using fallback value.", e);
            return "android-build-number-not-available";
        }
    }

    /**
     * Returns the stored "fiu" preference, or an empty string when it is absent or empty.
     */
    public static final String getLegacyFirstInstallId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String fiu = prefs.getString("fiu", "");
        if (fiu == null) {
            fiu = LegacyTopazInfoRetriever.getLegacyFirstInstallId(context);
        }
        if (fiu != null && !((fiu.length() == 0))) {
            return fiu;
        }
        return "";
    }

    /**
     * Reads the "activation_date" preference, which is empty when absent, and converts it to epoch
     * seconds; a missing or unparseable date gives 0.
     */
    public static final long getLegacyFirstInstallTimestamp(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String activationDate = prefs.getString("activation_date", "");
        return INSTANCE.convertToUnixTimestamp(activationDate);
    }

    /**
     * Reads the uuid of the first api_keys row whose api_key equals key, from the provider for
     * that key. The cursor is closed in finally even if the read throws, but query failures
     * propagate to the caller. No row or an empty uuid gives an empty string.
     */
    public static final String getLegacyInstallId(Context context, String key) {
        Cursor cursor = null;

        String uuid = null;

        try {
            LocalyticsProvider provider = LocalyticsProvider.getInstance(context, key);
            String[] projection = new String[]{"uuid"};
            String selection = "api_key = ?";
            String[] selectionArgs = new String[]{key};

            cursor = provider.query("api_keys", projection, selection, selectionArgs, null);
            if (cursor.moveToFirst()) {
                uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
            }

        } finally {
            if (cursor != null) cursor.close();
        }

        return uuid != null && !((uuid.length() == 0)) ? uuid : "";
    }

    /**
     * Failures print a stack trace and report false, the same as tracking not being limited.
     */
    public static final boolean getLimitedAdTrackingEnabled(Context context) {
        try {

            boolean limitedAdEnabled = AdIdSwapperKt.getOriginalIsLimitAdTrackingEnabled(AdvertisingIdClient.getAdvertisingIdInfo(context));
            return limitedAdEnabled;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static final String getPlatformDeviceId(Context context) {
        String firstId = DeviceIdGenerator.INSTANCE.generate(context);
        if (firstId == null) {
            return "";
        }

        return firstId;
    }

    private PlatformIdentification() {
    }

    /**
     * Parses a yyyy-MM-dd day as midnight UTC and returns epoch seconds; null, empty or
     * unparseable input returns 0. A new SimpleDateFormat is built per call because that class is
     * not thread-safe.
     */
    public final long convertToUnixTimestamp(String dateString) {

        if (dateString == null || (dateString.length() == 0)) {
            return 0;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = sdf.parse(dateString);
        } catch (ParseException pe) {
            Log.w(TAG, "Could not parse legacy activation_date '" + dateString + "'; reporting no install date.", pe);
        }
        if (date == null) {
            return 0;
        } else {
            // Milliseconds to seconds
            return date.getTime() / 1000;
        }
    }

    public static final PlatformIdentification INSTANCE;

    static {

        INSTANCE = new PlatformIdentification();
    }
}

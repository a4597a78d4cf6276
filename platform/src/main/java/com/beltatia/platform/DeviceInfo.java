/*
 * Gathers device and app facts through static methods that read Build fields, system services, the
 * package manager, the default locale and time zone, and the file system. Most getters swap
 * missing or unusable values for a fixed fallback such as "UNDEFINED", "", "0", "en" or "US". A
 * few, such as getAppVersionName, can still return null. The private region and language checks
 * are reached through the INSTANCE singleton, and no state is kept between calls.
 */
package com.beltatia.platform;

import com.google.android.gms.common.ConnectionResult;
import kotlin.text.StringsKt;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;


public final class DeviceInfo {
   public static final DeviceInfo INSTANCE = new DeviceInfo();
   private static final String INVALID_ANDROID_ID = "9774d56d682e549c";
   private static final int BYTES_PER_MEGABYTE = 1048576;
   private static final String tag = "DeviceInfo";

   private DeviceInfo() {
   }

   /**
    * Returns the secure ANDROID_ID unchanged, or an empty string when it is null or when its
    * default-locale lowercase form equals the excluded literal; the original casing is what gets
    * returned.
    */
   public static final String getAndroidId(Context context) {
      String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      if (id != null) {
         String lowerId = id.toLowerCase(Locale.getDefault());
         if (!lowerId.equals("9774d56d682e549c")) {
            return id;
         }
      }

      return "";
   }

   public static final String getAppVersionCode(Context context) {
      String versionCode;
      try {
         PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
         // getLongVersionCode exists from API 28 and also carries the major version bits; older
         // releases read the int versionCode field.
         if (Build.VERSION.SDK_INT >= 28) {
            versionCode = String.valueOf(pInfo.getLongVersionCode());
         } else {
            versionCode = String.valueOf(pInfo.versionCode);
         }
      } catch (PackageManager.NameNotFoundException e) {
         Log.w(tag, "Couldn't get version code", e);
         // A missing own package yields "0" instead of an exception.
         versionCode = "0";
      }

      return versionCode;
   }

   public static final String getAppVersionName(Context context) {
      String versionName;
      try {
         versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
         Log.w(tag, "Couldn't get version name", e);
         // Unlike the version code, failure here returns null, so callers must handle it.
         versionName = null;
      }

      return versionName;
   }

   public static final long getAvailableMemoryMB(Context context) {
      ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      activityManager.getMemoryInfo(memoryInfo);
      // Integer division floors to whole mebibytes, e.g. 3221225472 bytes gives 3072.
      return memoryInfo.availMem / BYTES_PER_MEGABYTE;
   }

   public static final String getBrand() {
      String brand = Build.BRAND;
      return brand == null ? "UNDEFINED" : brand;
   }

   public static final String getDevice() {
      String device = Build.DEVICE;
      return device == null ? "UNDEFINED" : device;
   }

   public static final String getDeviceModel() {
      return Build.MODEL;
   }

   public static final String getHardware() {
      String hardware = Build.HARDWARE;
      return hardware == null ? "UNDEFINED" : hardware;
   }

   /**
    * Returns the process name of each listed package the package manager resolves, in input order.
    * Unresolved names are logged and skipped, so the result can be shorter than the input and is
    * empty for an empty list. The array is copied one slot larger for each hit.
    */
   public static final String[] getInstalledApps(Context context, String[] packages) {
      PackageManager pm = context.getPackageManager();
      String[] result = new String[0];

      for (String packageName : packages) {
         try {
            ApplicationInfo applicationInfo;
            // API 33 onward take flags as PackageManager.ApplicationInfoFlags; earlier releases pass 0.
            if (Build.VERSION.SDK_INT >= 33) {
               applicationInfo = pm.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(0));
            } else {
               applicationInfo = pm.getApplicationInfo(packageName, 0);
            }

            String processName = applicationInfo.processName;
            int length = result.length;
            String[] grown = Arrays.copyOf(result, length + 1);
            grown[length] = processName;
            result = grown;
         } catch (PackageManager.NameNotFoundException e) {
            Log.d(tag, "Package not found: " + packageName, e);
         }
      }

      return result;
   }

   /**
    * Accepts the default locale's language only when it is exactly two letters and lowercases it
    * with Locale.US to avoid locale-specific case rules. Anything else, such as a three-letter
    * code or an empty string, returns "en".
    */
   public static final String getLanguageCode() {
      String language = Locale.getDefault().getLanguage();
      if (!INSTANCE.isValidLanguage(language)) {
         Log.w(tag, "Illegal language code '" + language + "'");
         return "en";
      } else {
         Locale locale = Locale.US;
         return language.toLowerCase(locale);
      }
   }

   /**
    * Tries the SIM country first, then the network country unless the phone is CDMA, then the
    * default locale's country. Any exception from the telephony calls, including a missing
    * service, is swallowed and leaves the region null, so the locale is used. A result that is not
    * two letters becomes "US"; a valid one is uppercased, so "gb" becomes "GB".
    */
   public static final String getRegionCode(Context context) {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      String region = null;

      try {
         String simCountryIso = tm.getSimCountryIso();
         if (simCountryIso != null && simCountryIso.length() != 0) {
            region = tm.getSimCountryIso();
         } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
            String networkCountryIso = tm.getNetworkCountryIso();
            if (networkCountryIso != null && networkCountryIso.length() != 0) {
               region = tm.getNetworkCountryIso();
            }
         }
      } catch (Exception e) {
      }

      if (region == null) {
         region = INSTANCE.getSystemRegionCode();
      }

      if (!INSTANCE.isValidRegion(region)) {
         Log.w(tag, "Illegal region code '" + region + "'");
         return "US";
      } else {
         return region.toUpperCase(Locale.US);
      }
   }

   /**
    * Formats the default zone's offset at this instant, daylight saving included, as sign plus
    * hhmm. For 19800000 ms, hours are 5 and 19800000 / 60000 % 60 is 30, giving "+0530". For
    * -12600000 ms both parts come out negative, -3 and -30, and Math.abs makes them "-0330".
    */
   public static final String getRegionTimezone() {
      TimeZone tz = TimeZone.getDefault();
      Calendar calendar = Calendar.getInstance(tz);
      int offset = tz.getOffset(calendar.getTimeInMillis());
      String sign = offset >= 0 ? "+" : "-";
      return String.format(Locale.US, "%s%02d%02d", sign, Math.abs(offset / 3600000), Math.abs(offset / 60000 % 60));
   }

   /**
    * Build.SOC_MANUFACTURER exists from API 31; older releases and the value "unknown" in any case
    * both give an empty string.
    */
   public static final String getSocManufacturer() {
      if (Build.VERSION.SDK_INT >= 31) {
         String manufacturer = Build.SOC_MANUFACTURER;
         if (StringsKt.equals(manufacturer, "unknown", true)) {
            manufacturer = null;
         }

         if (manufacturer != null) {
            return manufacturer;
         }
      }

      return "";
   }

   /**
    * Same rules as getSocManufacturer, applied to Build.SOC_MODEL.
    */
   public static final String getSocModel() {
      if (Build.VERSION.SDK_INT >= 31) {
         String model = Build.SOC_MODEL;
         if (StringsKt.equals(model, "unknown", true)) {
            model = null;
         }

         if (model != null) {
            return model;
         }
      }

      return "";
   }

   /**
    * Estimates boot time in epoch milliseconds as wall clock minus time since boot; changing the
    * wall clock shifts the result.
    */
   public static final long getSystemBootTime() {
      return System.currentTimeMillis() - SystemClock.elapsedRealtime();
   }

   private final String getSystemRegionCode() {
      return Locale.getDefault().getCountry();
   }

   public static final int getSystemSdkInt() {
      return Build.VERSION.SDK_INT;
   }

   public static final String getSystemVersion() {
      return Build.VERSION.RELEASE;
   }

   public static final boolean isGooglePlayServicesAvailable(Context context) {
      GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
      boolean available;
      // Any status other than SUCCESS, including an update being required, counts as unavailable.
      if (googleApiAvailability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
         available = true;
      } else {
         available = false;
      }

      return available;
   }

   /**
    * Returns true as soon as any of the fixed su or Superuser paths exists. A SecurityException
    * from any check leaves the loop and returns false, so later paths are not tried.
    */
   public static final boolean isRooted() {
      try {
         String[] filePath = new String[]{"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"};

         for (String path : filePath) {
            File suBinary = new File(path);
            if (suBinary.exists()) {
               return true;
            }
         }
      } catch (SecurityException e) {
      }

      return false;
   }

   /**
    * isEmpty also covers null, and Character.isLetter accepts any Unicode letter, not only ASCII.
    */
   private final boolean isValidLanguage(String language) {
      return !TextUtils.isEmpty(language) && language.length() == 2 && Character.isLetter(language.charAt(0)) && Character.isLetter(language.charAt(1));
   }

   private final boolean isValidRegion(String region) {
      return !TextUtils.isEmpty(region) && region.length() == 2 && Character.isLetter(region.charAt(0)) && Character.isLetter(region.charAt(1));
   }
}

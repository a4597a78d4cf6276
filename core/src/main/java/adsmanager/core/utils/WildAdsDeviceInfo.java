/*
 * Gathers the device, app, locale and network details behind IWildAdsDeviceInfo from one
 * process-wide instance built on the application context. The package info is read lazily once and
 * shared by the version and build methods, which fall back to "0" or an empty string when it is
 * missing. The advertising-ID methods and connectionType query system services on each call.
 * Failures are mapped to fixed defaults rather than thrown, such as an empty string, "offline",
 * "US", or treating limit-ad-tracking as enabled.
 */
package adsmanager.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;
import java.util.TimeZone;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.BuildersKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.Dispatchers;
import kotlin.LazyKt;
import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;

public final class WildAdsDeviceInfo implements IWildAdsDeviceInfo {
  public static final Companion Companion = new Companion(null);
  /**
   * Volatile so the unsynchronized first read in getInstance sees a fully built instance published
   * by another thread.
   */
  private static volatile WildAdsDeviceInfo instance;
  public final Context context;
  /**
   * Resolves to null when the package manager lookup fails, and every reader must allow for that.
   */
  private final Lazy packageInfoDelegate;

  private WildAdsDeviceInfo(Context context) {
    this.context = context;
    this.packageInfoDelegate =
        LazyKt.lazy(
            () -> readPackageInfo(this));
  }

  public /* synthetic */ WildAdsDeviceInfo(
      Context context, DefaultConstructorMarker defaultConstructorMarker) {
    this(context);
  }

  /** Lets Kotlin callers write WildAdsDeviceInfo.getInstance, as with a companion object. */
  public static WildAdsDeviceInfo getInstance(Context context) { return Companion.getInstance(context); }

  public static final class Companion {
    private Companion() {}

    public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second read
     * stops two threads from each creating one.
     */
    public final WildAdsDeviceInfo getInstance(Context context) {
      WildAdsDeviceInfo value = WildAdsDeviceInfo.instance;
      WildAdsDeviceInfo temp = value;
      if (temp == null) {
        synchronized (this) {
          WildAdsDeviceInfo value2 = WildAdsDeviceInfo.instance;
          temp = value2;
          if (temp == null) {
            // Only the application context is kept, so the singleton holds no reference to the
            // caller's Activity or Service; later calls ignore the context they pass.
            Context applicationContext = context.getApplicationContext();
            WildAdsDeviceInfo newInstance =
                new WildAdsDeviceInfo(
                    applicationContext, null);
            WildAdsDeviceInfo.instance = newInstance;
            return newInstance;
          }
        }
      }
      return temp;
    }
  }

  /**
   * Any exception from the lookup yields null, not a thrown error.
   */
  private static final PackageInfo readPackageInfo(WildAdsDeviceInfo wildAdsDeviceInfo) {
    try {
      return wildAdsDeviceInfo
          .context
          .getPackageManager()
          .getPackageInfo(wildAdsDeviceInfo.context.getPackageName(), 0);
    } catch (Exception e) {
      return null;
    }
  }

  private final PackageInfo getPackageInfo() {
    return (PackageInfo) this.packageInfoDelegate.getValue();
  }

  /**
   * Performs a fresh lookup each time, bypassing the cached value in packageInfoDelegate.
   */
  public static PackageInfo packageInfoOf(WildAdsDeviceInfo wildAdsDeviceInfo) {
    return readPackageInfo(wildAdsDeviceInfo);
  }

  @Override
  public String advertisingId() {
    String adId;
    try {
      // Any exception from the lookup, or a null info or ID, gives an empty string.
      AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
      return (info == null || (adId = info.getId()) == null) ? "" : adId;
    } catch (Exception e) {
      return "";
    }
  }

  @Override
  public String appBuildNumber() {
    String value;
    // From API 28 the long version code is used, and earlier releases fall back to the int
    // versionCode. String.valueOf never returns null, so "0" appears only when the package info is
    // missing.
    if (Build.VERSION.SDK_INT >= 28) {
      PackageInfo info = getPackageInfo();
      return (info == null || (value = String.valueOf(info.getLongVersionCode())) == null) ? "0" : value;
    }
    PackageInfo info2 = getPackageInfo();
    return (info2 == null || (value = String.valueOf(info2.versionCode)) == null) ? "0" : value;
  }

  @Override
  public String appBundle() {
    String packageName = this.context.getPackageName();
    return packageName;
  }

  @Override
  public String appVersion() {
    PackageInfo info = getPackageInfo();
    String str = null;
    if (info != null) {
      str = info.versionName;
    }
    return (str == null) ? "" : str;
  }

  @Override
  public String appVersionWithBuildNumber() {
    String str = appVersion();
    String buildNum = appBuildNumber();
    if (buildNum.length() == 0) {
      return str;
    }
    // Version "1.2.3" with build "45" gives "1.2.3 (45)", while a version equal to the build
    // number is returned alone.
    return Intrinsics.areEqual(buildNum, str) ? str : str + " (" + buildNum + ')';
  }

  @Override
  public Object connectionType(Continuation<? super String> continuation) {
    // The network lookup runs on the IO dispatcher, and the caller resumes with its string.
    return BuildersKt.withContext(
        Dispatchers.getIO(),
        (scope, cont) -> readConnectionType(this),
        continuation);
  }

  private static String readConnectionType(WildAdsDeviceInfo info) {
    Object systemService = info.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    ConnectivityManager connectivityManager = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
    if (connectivityManager != null) {
      Network activeNetwork = connectivityManager.getActiveNetwork();
      NetworkCapabilities capabilities = activeNetwork != null ? connectivityManager.getNetworkCapabilities(activeNetwork) : null;
      if (capabilities != null) {
        // The order matters: Wi-Fi wins over cellular, and Ethernet is also reported as "wifi".
        // Any other transport, no active network or no capabilities gives "offline".
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "wifi";
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "cellular";
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return "wifi";
      }
    }
    return "offline";
  }

  @Override
  public String deviceModel() {
    String value = Build.MODEL;
    return value;
  }

  @Override
  public String deviceType() {
    String value = Build.MANUFACTURER;
    return value;
  }

  @Override
  public boolean isLATEnabled() {
    try {
      AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
      if (info != null) {
        return info.isLimitAdTrackingEnabled();
      }
      // An unknown setting, whether from null info or an exception, is treated as
      // limit-ad-tracking enabled.
      return true;
    } catch (Exception e) {
      return true;
    }
  }

  @Override
  public String languageCode() {
    Locale locale = Locale.getDefault();
    String lang = locale.getLanguage();
    // Chinese alone also gets its script, so Simplified Chinese yields "zh-Hans". An empty script
    // leaves just "zh".
    if (Intrinsics.areEqual(lang, "zh")) {
      String script = locale.getScript();
      if (script.length() > 0) {
        return lang + '-' + script;
      }
    }
    return lang;
  }

  @Override
  public String regionCode() {
    String country = Locale.getDefault().getCountry();
    // A locale without a country is reported as "US".
    return country.length() != 0 ? country : "US";
  }

  @Override
  public String systemVersion() {
    String value = Build.VERSION.RELEASE;
    return value;
  }

  @Override
  public String timeZoneName() {
    String value = TimeZone.getDefault().getID();
    return value;
  }

  @Override
  public String vendorIdentifier() {
    String str = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    // A missing ANDROID_ID is reported as an empty string, not null.
    return str == null ? "" : str;
  }
}

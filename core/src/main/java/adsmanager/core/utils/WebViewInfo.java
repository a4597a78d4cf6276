/*
 * Reports the installed WebView package's version name, computing it at most once through a lazy
 * value, with "unknown" for old platforms, a missing package or any error.
 */
package adsmanager.core.utils;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

import kotlin.LazyKt;
import kotlin.Lazy;

public final class WebViewInfo {
  public static final WebViewInfo INSTANCE = new WebViewInfo();
  public static final String UNKNOWN = "unknown";

  private static final Lazy versionDelegate;

  private WebViewInfo() {}

  static {
    // The lambda runs on the first getVersion call, and the result is cached for every later call.
    versionDelegate =
        LazyKt.lazy(
            () -> versionDelegate_lambda_0());
  }

  public final String getVersion() {
    return (String) versionDelegate.getValue();
  }

  /**
   * Unlike getVersion, this re-reads the package on each call instead of using the cached value.
   */
  public static String getVersionText() {
    return versionDelegate_lambda_0();
  }

  private String readVersion() {
    // WebView.getCurrentWebViewPackage exists only from API 26, so older platforms return UNKNOWN
    // without calling it.
    if (Build.VERSION.SDK_INT < 26) {
      return UNKNOWN;
    }
    try {
      PackageInfo info = WebView.getCurrentWebViewPackage();
      String versionName;
      return (info == null || (versionName = info.versionName) == null) ? UNKNOWN : versionName;
    } catch (Throwable th) {
      return UNKNOWN;
    }
  }

  private static final String versionDelegate_lambda_0() {
    return INSTANCE.readVersion();
  }
}

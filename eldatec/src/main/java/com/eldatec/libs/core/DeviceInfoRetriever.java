/*
 * Reads the app's version code and name from the package manager's entry for the app's own
 * package, and the device model from Build. A failed package lookup is logged and gives 0 or null.
 */
package com.eldatec.libs.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/** The app's version and the device model, as the analytics and purchases report them. */
public final class DeviceInfoRetriever {

    private DeviceInfoRetriever() {
    }

    public static long getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // From API 28 the long version code is read, which can exceed the int field's range; older
        // releases use the int versionCode, widened to long.
        return info == null ? 0 : Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(DeviceInfoRetriever.class, e);
            return null;
        }
    }
}

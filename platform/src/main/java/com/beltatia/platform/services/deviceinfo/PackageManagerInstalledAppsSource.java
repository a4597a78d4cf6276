/*
 * Looks up an installed package through the context's PackageManager and returns the process name
 * from its ApplicationInfo. A package that is not installed is an expected case: it is logged at
 * debug level and reported as null rather than thrown.
 */
package com.beltatia.platform.services.deviceinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;


/** {@link DeviceInfoInstalledAppsSource} that reports the process name of an installed app
 * via {@link PackageManager}, or {@code null} when the package is absent.
 */
public final class PackageManagerInstalledAppsSource implements DeviceInfoInstalledAppsSource {

    @Override public String installedProcessName(final String packageName) {
        final PackageManager pm = context.getPackageManager();

        try {
            // From API 33 (TIRAMISU) the flags must be passed as ApplicationInfoFlags; older
            // levels take the plain int overload, and a flag value of 0 means the same on both
            // paths.
            final ApplicationInfo info =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                            pm.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(0)) :
                            pm.getApplicationInfo(packageName, 0);

            return info.processName;
        } catch (final PackageManager.NameNotFoundException exception) {
            DeviceInfoLog.INSTANCE
                    .d(
                            "Package not found: " +
                            packageName,
                            exception
                    );

            return null;
        }
    }

    private final Context context;

    public PackageManagerInstalledAppsSource(final Context context) {
        this.context = context;

    }

}

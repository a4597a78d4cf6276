package com.beltatia.platform.services.deviceinfo;

/**
 * Looks up the installed process name for a package.
 */
public interface DeviceInfoInstalledAppsSource {
    /**
     * Implementations decide what a package that is not installed yields.
     */
    String installedProcessName(String packageName);
}

package com.beltatia.platform.services.deviceinfo;

import com.beltatia.platform.api.analytics.Analytics;
import com.beltatia.platform.api.deviceinfo.DeviceInfo;
import com.beltatia.platform.api.deviceinfo.WildlifeApp;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;

/**
 * Internal DeviceInfo contract used inside the service implementation.
 */
public interface DeviceInfoInternal extends DeviceInfo {
    String getAndroidId();

    int getApiLevel();

    String getBrand();

    String getCountryCode();

    String getDevice();

    String getHardware();

    String getLanguageCode();

    String getSocManufacturer();

    String getSocModel();

    String getSystemVersion();

    /**
     * Exposed as text here; DeviceInfoSystemSource gives the offset as int milliseconds.
     */
    String getTimeZoneOffset();

    boolean isGooglePlayServicesAvailable();

    void bindAnalytics(Analytics analytics);

    boolean sendAnalytics(Map<String, String> properties);

    List<WildlifeApp> installedApps();

    /**
     * Takes the same kind of callback as DeviceInfoGpuSource.whenRead.
     */
    void whenGpuNameRead(Function0 onRead);

    void dispose();
}

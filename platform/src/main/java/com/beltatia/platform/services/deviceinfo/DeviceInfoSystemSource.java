package com.beltatia.platform.services.deviceinfo;

/**
 * Read-only view of the host device: build, telephony, locale and time-zone values, plus the raw SOC
 * vendor/model strings.
 */
public interface DeviceInfoSystemSource {
    String androidId();

    String brand();

    String defaultCountry();

    String defaultLanguage();

    String device();

    String deviceModel();

    String hardware();

    boolean isCdmaPhone();

    boolean isGooglePlayServicesAvailable();

    String networkCountryIso();

    String rawSocManufacturer();

    String rawSocModel();

    int sdkInt();

    String simCountryIso();

    String systemVersion();

    /**
     * An int is wide enough for any real offset: ±14 hours is 50,400,000 ms, far below
     * Integer.MAX_VALUE.
     */
    int timeZoneOffsetMillis();
}

/*
 * Adapts the device-info service to the configuration device view, reading each value from the
 * wrapped service on every call.
 */
package com.beltatia.platform.services.configuration;

import com.beltatia.platform.services.deviceinfo.DeviceInfoInternal;

public final class DeviceInfoConfigurationDevice implements ConfigurationDevice {
    private final DeviceInfoInternal deviceInfo;

    public DeviceInfoConfigurationDevice(DeviceInfoInternal deviceInfoInternal) {
        this.deviceInfo = deviceInfoInternal;
    }

    @Override
    public String getCountryCode() {
        String countryCode = this.deviceInfo.getCountryCode();
        // A null from the device service becomes an empty string, so this never returns null; the
        // language, model and system version getters do the same.
        return countryCode == null ? "" : countryCode;
    }

    @Override
    public String getGpuName() {
        // GPU name and memory size come from the system sub-object and are passed through with no
        // null substitution.
        return this.deviceInfo.getSystem().getGpuName();
    }

    @Override
    public String getLanguageCode() {
        String languageCode = this.deviceInfo.getLanguageCode();
        return languageCode == null ? "" : languageCode;
    }

    @Override
    public String getModel() {
        String model = this.deviceInfo.getModel();
        return model == null ? "" : model;
    }

    @Override
    public String getSystemVersion() {
        String systemVersion = this.deviceInfo.getSystemVersion();
        return systemVersion == null ? "" : systemVersion;
    }

    @Override
    public int getTotalMemorySize() {
        return this.deviceInfo.getSystem().getTotalMemorySize();
    }
}

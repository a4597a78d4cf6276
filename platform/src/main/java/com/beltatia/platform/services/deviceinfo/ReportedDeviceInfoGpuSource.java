/*
 * Reports a GPU name fixed at construction, returned unchanged by every gpuName call.
 */
package com.beltatia.platform.services.deviceinfo;

public final class ReportedDeviceInfoGpuSource implements DeviceInfoGpuSource {
    private final String name;

    @Override public String gpuName() {
        return name;
    }

    public ReportedDeviceInfoGpuSource(final String gpuName) {
        this.name = gpuName;

    }

}

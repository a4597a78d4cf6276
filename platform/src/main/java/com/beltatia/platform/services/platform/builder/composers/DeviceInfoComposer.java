/*
 * Builds the device info service for an Activity and chooses where its GPU name comes from; make
 * cannot fail and returns the service directly.
 */
package com.beltatia.platform.services.platform.builder.composers;

import android.app.Activity;

import com.beltatia.platform.services.deviceinfo.DeviceInfoDependencies;
import com.beltatia.platform.services.deviceinfo.DeviceInfoGpuSource;
import com.beltatia.platform.services.deviceinfo.DeviceInfoImpl;
import com.beltatia.platform.services.deviceinfo.DeviceInfoInternal;
import com.beltatia.platform.services.deviceinfo.EglDeviceInfoGpuSource;
import com.beltatia.platform.services.deviceinfo.ReportedDeviceInfoGpuSource;

public final class DeviceInfoComposer {
    public static final DeviceInfoComposer INSTANCE = new DeviceInfoComposer();

    private DeviceInfoComposer() {
    }

    public final DeviceInfoInternal make(Activity activity, String engineGpuName) {
        DeviceInfoGpuSource gpuSource;
        // Any non-null engine GPU name, even an empty one, is used as reported; only null falls
        // back to EglDeviceInfoGpuSource.
        if (engineGpuName != null) {
            gpuSource = new ReportedDeviceInfoGpuSource(engineGpuName);
        } else {
            gpuSource = new EglDeviceInfoGpuSource();
        }
        return new DeviceInfoImpl(new DeviceInfoDependencies(activity, gpuSource));
    }
}

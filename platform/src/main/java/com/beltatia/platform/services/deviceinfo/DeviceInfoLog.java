package com.beltatia.platform.services.deviceinfo;

import com.beltatia.platform.utilities.logging.ServiceLog;

/**
 * [ServiceLog] for the DeviceInfo service, tagged "DeviceInfo".
 */
public final class DeviceInfoLog extends ServiceLog {
    /**
     * Single shared instance; the private constructor keeps the tag fixed.
     */
    public static final DeviceInfoLog INSTANCE = new DeviceInfoLog();

    private DeviceInfoLog() {
        super("DeviceInfo");
    }
}

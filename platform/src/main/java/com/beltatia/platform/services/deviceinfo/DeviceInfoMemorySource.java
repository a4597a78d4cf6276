package com.beltatia.platform.services.deviceinfo;

/**
 * The device memory figures, in megabytes.
 */
public interface DeviceInfoMemorySource {
    long availableMemoryMB();

    int totalMemoryMB();
}

/*
 * Reports device memory in megabytes and as a used percentage, and checks free memory against
 * configured thresholds for SDK init and for showing each ad type.
 */
package adsmanager.core.internal;

import adsmanager.core.api.AdType;
import adsmanager.core.configuration.IConfigObserver;


public interface IMemoryMonitor extends IConfigObserver {

    long getDeviceFreeMemoryMB();

    DeviceMemory getDeviceMemoryMB();

    long getDeviceUsedMemoryMB();

    int getMemoryLimitInitThreshold();

    int getMemoryLimitShowAdThreshold(AdType adType);

    double getUsedMemoryPercentage();

    boolean isMemoryLimitInitReached();

    boolean isMemoryLimitShowForAdTypeReached(AdType adType);
}

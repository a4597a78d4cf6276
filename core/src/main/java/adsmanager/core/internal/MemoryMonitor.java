/*
 * Reads memory from ActivityManager afresh on each call and converts bytes to megabytes by integer
 * division. It then decides whether free memory is below the configured minimum for SDK init or
 * for showing a given ad type. Thresholds come from the MemoryConfig last pushed through
 * onConfigurationChanged; until then it uses one constructed with false. Three static flags, set
 * through Companion and shared by every instance, make the init and show checks report a reached
 * limit whatever the config says. The cache flag is only stored and read back here.
 */
package adsmanager.core.internal;

import adsmanager.core.api.AdType;
import adsmanager.core.configuration.MemoryConfig;
import adsmanager.core.configuration.WildAdsConfig;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MemoryMonitor implements IMemoryMonitor {
    public static final Companion Companion = new Companion(null);
    /**
     * 1,048,576 bytes per megabyte; 3,221,225,472 bytes gives 3072, and any remainder is dropped.
     */
    private static final long BYTES_TO_MB = 1024 * 1024;
    private Context context;
    private MemoryConfig memoryConfig;

    /**
     * Static, so one Companion setter call affects every MemoryMonitor instance.
     */
    private static boolean shouldMemoryLimitOnCacheForAdType = false;
    private static boolean shouldMemoryLimitOnInit = false;
    private static boolean shouldMemoryLimitOnShowForAdType = false;

    public MemoryMonitor(Context context) {
        this.context = context;
        this.memoryConfig = new MemoryConfig(false);
    }

    /**
     * Not cached, so every query reflects memory at the moment of the call.
     */
    private final android.app.ActivityManager.MemoryInfo getMemoryInfo() {
        Object service = this.context.getSystemService(Context.ACTIVITY_SERVICE);
        android.app.ActivityManager activityManager = (android.app.ActivityManager) service;
        android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return info;
    }

    @Override
    public long getDeviceFreeMemoryMB() {
        return getMemoryInfo().availMem / BYTES_TO_MB;
    }

    @Override
    public DeviceMemory getDeviceMemoryMB() {
        // One snapshot feeds all three values, so they describe the same moment.
        android.app.ActivityManager.MemoryInfo memInfo = getMemoryInfo();
        long totalMemory = memInfo.totalMem;
        long availMemory = memInfo.availMem;
        long usedMemory = totalMemory - availMemory;
        long totalMemoryMB = totalMemory / BYTES_TO_MB;
        // Used and free are each truncated separately, so they can sum to one less than total MB.
        long usedMemoryMB = usedMemory / BYTES_TO_MB;
        long freeMemoryMB = availMemory / BYTES_TO_MB;

        return new DeviceMemory(
                freeMemoryMB,
                usedMemoryMB,
                totalMemoryMB
        );
    }

    @Override
    public long getDeviceUsedMemoryMB() {
        android.app.ActivityManager.MemoryInfo memInfo = getMemoryInfo();
        long totalMemory = memInfo.totalMem;
        long availMemory = memInfo.availMem;
        return (totalMemory - availMemory) / BYTES_TO_MB;
    }

    @Override
    public int getMemoryLimitInitThreshold() {
        return this.memoryConfig.getMinimumMemoryToInitSdk();
    }

    @Override
    public int getMemoryLimitShowAdThreshold(AdType adType) {
        // Only these three ad types have thresholds; any other type throws, both here and from
        // isMemoryLimitShowForAdTypeReached when its check gets this far.
        switch (adType) {
            case INTERSTITIAL:
                return this.memoryConfig.getMinimumMemoryToShowInterstitial();
            case REWARDED:
                return this.memoryConfig.getMinimumMemoryToShowRewarded();
            case BANNER:
                return this.memoryConfig.getMinimumMemoryToShowBanner();
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    @Override
    public double getUsedMemoryPercentage() {
        android.app.ActivityManager.MemoryInfo memInfo = getMemoryInfo();
        // For example, 1 GB available out of 4 GB total gives 100 - 25 = 75.0.
        return (double) (100 - (memInfo.availMem / (double) memInfo.totalMem) * 100);
    }

    @Override
    public boolean isMemoryLimitInitReached() {
        // The forced flag is checked before the enabled check, so it wins even when memory limits
        // are disabled in config.
        if (shouldMemoryLimitOnInit) return true;
        if (!this.memoryConfig.getEnabled()) return false;
        // The comparison is strict, so free memory exactly equal to the threshold does not count
        // as reached.
        return getDeviceFreeMemoryMB() < (long) getMemoryLimitInitThreshold();
    }

    @Override
    public boolean isMemoryLimitShowForAdTypeReached(AdType adType) {
        if (shouldMemoryLimitOnShowForAdType) return true;
        if (!this.memoryConfig.getEnabled()) return false;
        return getDeviceFreeMemoryMB() < (long) getMemoryLimitShowAdThreshold(adType);
    }

    @Override
    public void onConfigurationChanged(WildAdsConfig adsConfig) {
        // Replaces the whole memory config; nothing is kept from the previous one.
        this.memoryConfig = adsConfig.getMemoryConfig();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final boolean getShouldMemoryLimitOnCacheForAdType() {
            return MemoryMonitor.shouldMemoryLimitOnCacheForAdType;
        }

        public final boolean getShouldMemoryLimitOnInit() {
            return MemoryMonitor.shouldMemoryLimitOnInit;
        }

        public final boolean getShouldMemoryLimitOnShowForAdType() {
            return MemoryMonitor.shouldMemoryLimitOnShowForAdType;
        }

        public final void setShouldMemoryLimitOnCacheForAdType(boolean z) {
            MemoryMonitor.shouldMemoryLimitOnCacheForAdType = z;
        }

        public final void setShouldMemoryLimitOnInit(boolean z) {
            MemoryMonitor.shouldMemoryLimitOnInit = z;
        }

        public final void setShouldMemoryLimitOnShowForAdType(boolean z) {
            MemoryMonitor.shouldMemoryLimitOnShowForAdType = z;
        }
    }
}

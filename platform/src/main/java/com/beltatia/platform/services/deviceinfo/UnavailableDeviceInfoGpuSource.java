package com.beltatia.platform.services.deviceinfo;

/**
 * {@link DeviceInfoGpuSource} that reports no GPU name (an empty string). The constructor is
 * private: use the single instance {@link #INSTANCE}.
 */
public final class UnavailableDeviceInfoGpuSource implements DeviceInfoGpuSource {

    /**
     * The only instance; the constructor is private.
     */
    public static final UnavailableDeviceInfoGpuSource INSTANCE = new UnavailableDeviceInfoGpuSource();
    private UnavailableDeviceInfoGpuSource() {

    }

    /**
     * Always the empty string, never null.
     */
    @Override public String gpuName() {
        return "";
    }

}

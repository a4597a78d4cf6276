/*
 * Bundles the sources the DeviceInfo service reads: system, memory, installed apps, lifecycle, app
 * catalog, GPU and engine fields. The full constructor takes them explicitly and rejects null. The
 * mask-taking constructor fills chosen arguments with defaults. The Activity-based constructors
 * derive most sources from the activity and its application context. The same GPU source feeds
 * both the gpu field and the engine fields, so both see the same graphics data.
 */
package com.beltatia.platform.services.deviceinfo;

import android.app.Activity;

import com.beltatia.platform.api.deviceinfo.WildlifeApp;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Injectable inputs for the DeviceInfo service. Constructed from an Android `Activity`, the remaining sources
 * are derived from it.
 */
public final class DeviceInfoDependencies {
    private final List<WildlifeApp> catalog;
    private final Function0 engineFields;
    private final DeviceInfoGpuSource gpu;
    private final DeviceInfoInstalledAppsSource installedApps;
    private final DeviceInfoLifecycleSource lifecycle;
    private final DeviceInfoMemorySource memory;
    private final DeviceInfoSystemSource system;

    /**
     * Every argument must be non-null; the first null found throws NullPointerException naming it.
     */
    public DeviceInfoDependencies(DeviceInfoSystemSource system, DeviceInfoMemorySource memory,
                                  DeviceInfoInstalledAppsSource installedApps, DeviceInfoLifecycleSource lifecycle,
                                  List<WildlifeApp> catalog, DeviceInfoGpuSource gpu,
                                  Function0 engineFields) {
        if (system == null) throw new NullPointerException("system must not be null");
        if (memory == null) throw new NullPointerException("memory must not be null");
        if (installedApps == null) throw new NullPointerException("installedApps must not be null");
        if (lifecycle == null) throw new NullPointerException("lifecycle must not be null");
        if (catalog == null) throw new NullPointerException("catalog must not be null");
        if (gpu == null) throw new NullPointerException("gpu must not be null");
        if (engineFields == null) throw new NullPointerException("engineFields must not be null");
        this.system = system;
        this.memory = memory;
        this.installedApps = installedApps;
        this.lifecycle = lifecycle;
        this.catalog = catalog;
        this.gpu = gpu;
        this.engineFields = engineFields;
    }

    /**
     * Bits in n select defaults. 16 picks the WildlifeAppsCatalog app list, 32 the unavailable GPU
     * source, and 64 empty engine fields. For example, n = 16 swaps in the catalog and keeps the
     * given gpu and engineFieldsProvider. A null argument whose bit is clear still fails in the
     * full constructor.
     */
    public DeviceInfoDependencies(DeviceInfoSystemSource deviceInfoSystemSource, DeviceInfoMemorySource deviceInfoMemorySource, DeviceInfoInstalledAppsSource deviceInfoInstalledAppsSource, DeviceInfoLifecycleSource deviceInfoLifecycleSource, List list, DeviceInfoGpuSource deviceInfoGpuSource, Function0 engineFieldsProvider, int n, DefaultConstructorMarker marker) {
        this(deviceInfoSystemSource, deviceInfoMemorySource, deviceInfoInstalledAppsSource, deviceInfoLifecycleSource, (n & 16) != 0 ? WildlifeAppsCatalog.INSTANCE.getApps() : list, (n & 32) != 0 ? UnavailableDeviceInfoGpuSource.INSTANCE : deviceInfoGpuSource, (n & 64) != 0 ? EmptyEngineFields.INSTANCE : engineFieldsProvider);
    }

    public DeviceInfoDependencies(Activity activity, DeviceInfoGpuSource deviceInfoGpuSource) {
        // Each source gets the application context, and requireNonNull fails if it is null. The
        // catalog is passed as null with mask 16, so the catalog default replaces it. The engine
        // fields use their own ActivityManagerMemorySource instance but share deviceInfoGpuSource
        // with the gpu field.
        this(new SystemDeviceInfoSource(Objects.requireNonNull(activity.getApplicationContext())), new ActivityManagerMemorySource(Objects.requireNonNull(activity.getApplicationContext())), new PackageManagerInstalledAppsSource(Objects.requireNonNull(activity.getApplicationContext())), new ApplicationEventsLifecycleSource(activity), null, deviceInfoGpuSource, new ComposedEngineFields(new DeviceParametersEngineFields(Objects.requireNonNull(activity.getApplicationContext()), deviceInfoGpuSource, new ActivityManagerMemorySource(Objects.requireNonNull(activity.getApplicationContext())))), 16, null);
    }

    public DeviceInfoDependencies(Activity activity, DeviceInfoGpuSource deviceInfoGpuSource, int n, DefaultConstructorMarker marker) {
        // Bit 2 of n swaps in a new EglDeviceInfoGpuSource for the GPU argument; any other n keeps
        // the supplied source.
        this(activity, (n & 2) != 0 ? new EglDeviceInfoGpuSource() : deviceInfoGpuSource);
    }

    public final List<WildlifeApp> getCatalog() {
        return this.catalog;
    }

    /**
     * Invoking the returned function is what builds the map; when built from an Activity, each
     * call runs a full compose.
     */
    public final Function0<Map<String, String>> getEngineFields() {
        return this.engineFields;
    }

    public final DeviceInfoGpuSource getGpu() {
        return this.gpu;
    }

    public final DeviceInfoInstalledAppsSource getInstalledApps() {
        return this.installedApps;
    }

    public final DeviceInfoLifecycleSource getLifecycle() {
        return this.lifecycle;
    }

    public final DeviceInfoMemorySource getMemory() {
        return this.memory;
    }

    public final DeviceInfoSystemSource getSystem() {
        return this.system;
    }
}

package com.beltatia.platform_unity.services.deviceinfo;

import android.util.Log;

import com.beltatia.platform.api.WildlifePlatform;
import com.beltatia.platform.api.deviceinfo.DeviceInfo;
import com.beltatia.platform.api.deviceinfo.WildlifeApp;
import com.beltatia.platform_unity.platform.WildlifePlatformUnityBridge;
import com.beltatia.platform_unity.utilities.bridging.GsonBridgingSerializer;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * The Unity-facing bridging facade of the device-information module.
 *
 * Structured data crosses the boundary as JSON produced by Gson here; every failure is logged
 * and reported as an empty string.
 */
public final class DeviceInfoUnityBridge {

    public static final DeviceInfoUnityBridge INSTANCE = new DeviceInfoUnityBridge();

    private static final String TAG = "DeviceInfoUnityBridge";
    private static final GsonBridgingSerializer serializer = new GsonBridgingSerializer();

    private DeviceInfoUnityBridge() {
    }

    /**
     * Serializes what the block derives from the device info, or returns an empty string when
     * the platform is not initialized or encoding fails.
     */
    private final String encodeOrEmpty(String what, Function1 block) {
        DeviceInfo info = getDeviceInfo();
        if (info == null) {
            return "";
        }
        try {
            return serializer.serialize(block.invoke(info));
        } catch (Exception e) {
            Log.e(TAG, "Failed to encode the DeviceInfo " + what, e);
            return "";
        }
    }

    /**
     * The fixed values as JSON, or an empty string when the platform is not initialized or
     * encoding fails.
     */
    public static final String getFixedValuesJson() {
        DeviceInfo info = INSTANCE.getDeviceInfo();
        if (info == null) {
            return "";
        }
        try {
            return serializer.serialize(DeviceInfoFixedValuesPayload.Companion.from(info));
        } catch (Exception e) {
            Log.e(TAG, "Failed to encode the DeviceInfo fixed values", e);
            return "";
        }
    }

    /**
     * The mutable values as JSON, or an empty string when the platform is not initialized or
     * encoding fails.
     */
    public static final String getMutableValuesJson() {
        DeviceInfo info = INSTANCE.getDeviceInfo();
        if (info == null) {
            return "";
        }
        try {
            return serializer.serialize(DeviceInfoMutableValuesPayload.Companion.from(info));
        } catch (Exception e) {
            Log.e(TAG, "Failed to encode the DeviceInfo mutable values", e);
            return "";
        }
    }

    /**
     * Available device memory in megabytes, or 0 when the platform is not initialized.
     */
    public static final long getAvailableMemoryMB() {
        DeviceInfo info = INSTANCE.getDeviceInfo();
        // With no platform this returns 0, so callers cannot tell it apart from a real reading of
        // zero.
        return info == null ? 0L : info.availableMemoryMB();
    }

    /**
     * The Wildlife apps installed on the device, serialized to a JSON array of their payloads,
     * or an empty string when the platform is not initialized or encoding fails.
     */
    public static final String getInstalledAppsJson() {
        DeviceInfo info = INSTANCE.getDeviceInfo();
        if (info == null) {
            return "";
        }
        try {
            // The box starts as the empty list. If fetchInstalledWildlifeApps returns before
            // calling back, the result is an empty JSON array rather than an error.
            Ref.ObjectRef fetchedApps = new Ref.ObjectRef();
            fetchedApps.element = CollectionsKt.emptyList();
            info.fetchInstalledWildlifeApps(list -> {
                // A null list throws here instead of being stored.
                list.getClass();
                fetchedApps.element = list;
                return Unit.INSTANCE;
            });

            Iterable apps = (Iterable) fetchedApps.element;
            WildlifeAppPayload.Companion companion = WildlifeAppPayload.Companion;
            // This only sizes the list: it uses the size of apps when that is a collection,
            // otherwise a capacity of 10.
            Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(apps, 10));

            for (Object app : apps) {
                collection.add(companion.from((WildlifeApp) app));
            }

            return serializer.serialize(collection);
        } catch (Exception e) {
            Log.e(TAG, "Failed to encode the DeviceInfo installed apps", e);
            return "";
        }
    }

    /**
     * Null until the platform is built. Every getter above maps that null to an empty string or 0.
     */
    public final DeviceInfo getDeviceInfo() {
        WildlifePlatform platform = WildlifePlatformUnityBridge.INSTANCE.getPlatform();
        return platform == null ? null : platform.getDeviceInfo();
    }
}

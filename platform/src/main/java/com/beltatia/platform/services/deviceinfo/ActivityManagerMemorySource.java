/*
 * Reports device RAM in whole mebibytes by querying the Android activity service for a fresh
 * memory snapshot on every call, so successive reads can differ.
 */
package com.beltatia.platform.services.deviceinfo;

import android.app.ActivityManager;
import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * [DeviceInfoMemorySource] backed by ActivityManager.getMemoryInfo.
 */
public final class ActivityManagerMemorySource implements DeviceInfoMemorySource {
    private final Context context;

    public ActivityManagerMemorySource(Context context) {
        if (context == null) throw new NullPointerException("context must not be null");
        this.context = context;
    }

    /**
     * Builds a new MemoryInfo on each call and fills it from the activity service; a missing
     * service ends in NullPointerException.
     */
    private ActivityManager.MemoryInfo memoryInfo() {
        Object service = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (service == null) throw new NullPointerException("null cannot be cast to non-null type android.app.ActivityManager");
        ActivityManager am = (ActivityManager) service;
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    @Override
    public long availableMemoryMB() {
        // Integer division truncates: 3221225472 bytes / 1048576 = 3072 MB.
        return memoryInfo().availMem / (long) BYTES_PER_MEGABYTE;
    }

    @Override
    public int totalMemoryMB() {
        // Divides before narrowing to int, so 8589934592 bytes yields 8192 without overflowing
        // int.
        return (int) (memoryInfo().totalMem / (long) BYTES_PER_MEGABYTE);
    }

    private static final Companion Companion = new Companion(null);

    @Deprecated
    public static final int BYTES_PER_MEGABYTE = 1048576;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

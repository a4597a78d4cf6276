package com.beltatia.ageassurance;

import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Answers advertising-id reads with a fixed placeholder id and limit-ad-tracking true while the
 * swap is enabled; the getOriginal methods still reach the real values.
 */
public final class AdIdSwapperKt {

    private static final String FAKE_AD_ID = "00000000-0000-0000-0000-000000000000";
    private static final String TAG = "AdIdSwapper";

    // Thread-local flag; while it is set, the intercept methods return null so
    // callers get the real value.
    private static final ThreadLocal<Boolean> bypassFlag = new ThreadLocal<>();

    /**
     * Frames whose class names start with these prefixes are dropped from the logged trace, so it
     * shows only the code that asked for the id.
     */
    private static final List<String> INTERNAL_PREFIXES = CollectionsKt.listOf(new String[]{
            "java.lang.Thread",
            "dalvik.system.VMStack",
            "com.beltatia.ageassurance.AdIdSwapper",
            "com.google.android.gms.ads.identifier.AdvertisingIdClient"});

    public static final AdIdSwapper defaultAdIdSwapper = new AdIdSwapper();

    /**
     * True when className starts with any listed prefix; an empty prefix list always gives false.
     */
    private static final boolean isInternalFrame(String className) {
        Iterable prefixes = INTERNAL_PREFIXES;
        if (!(prefixes instanceof Collection) || !((Collection) prefixes).isEmpty()) {
            for (Object prefix : prefixes) {
                if (StringsKt.startsWith(className, (String) prefix, false)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the first five frames left after filtering and joins them with " <- "; if no frame
     * remains it returns "unknown".
     */
    private static final String getCallerTrace() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        stack.getClass();
        Collection externalFrames = new ArrayList();
        for (StackTraceElement element : stack) {
            String className = element.getClassName();
            className.getClass();
            if (!isInternalFrame(className)) {
                externalFrames.add(element);
            }
        }
        List callers = CollectionsKt.take((List) externalFrames, 5);
        String result = CollectionsKt.joinToString(callers, " <- ", "", "", -1, "...", CallerFrameFormatter.INSTANCE);
        return result.length() == 0 ? "unknown" : result;
    }

    public static final boolean isBypassFlagSet() {
        return Intrinsics.areEqual(bypassFlag.get(), Boolean.TRUE);
    }

    /**
     * Returns the real advertising id without triggering our swap.
     */
    public static final String getOriginalId(AdvertisingIdClient.Info info) {
        // info must be non-null; getClass throws NullPointerException otherwise.
        info.getClass();
        // The flag is per thread, so only reads on this thread see the real value; other threads
        // stay swapped.
        bypassFlag.set(Boolean.TRUE);
        try {
            String id = info.getId();
            // A null id is returned as an empty string, never null.
            return id != null ? id : "";
        } finally {
            // Runs even if the read throws, so later reads on this thread are swapped again.
            bypassFlag.set(Boolean.FALSE);
        }
    }

    /**
     * Returns the real limitAdTracking without triggering our swap.
     */
    public static final boolean getOriginalIsLimitAdTrackingEnabled(AdvertisingIdClient.Info info) {
        // info must be non-null; getClass throws NullPointerException otherwise.
        info.getClass();
        bypassFlag.set(Boolean.TRUE);
        try {
            return info.isLimitAdTrackingEnabled();
        } finally {
            bypassFlag.set(Boolean.FALSE);
        }
    }

    /**
     * When the swap is active and the bypass flag is not set, returns a fake zero-UUID.
     * Otherwise returns null so the caller uses the real value.
     */
    public static final String interceptGetId() {
        // Null means no substitution; the caller trace is logged only when the placeholder is
        // actually returned.
        if (!defaultAdIdSwapper.isIdentifierSwapEnabled()) {
            return null;
        }
        if (isBypassFlagSet()) {
            return null;
        }
        Log.d(TAG, "getId() swapped to fake ID — callers: " + getCallerTrace());
        return FAKE_AD_ID;
    }

    /**
     * When the swap is active and the bypass flag is not set, returns Boolean.TRUE
     * (limitAdTracking enabled). Otherwise returns null so the caller uses the real value.
     */
    public static final Boolean interceptIsLimitAdTrackingEnabled() {
        if (!defaultAdIdSwapper.isIdentifierSwapEnabled()) {
            return null;
        }
        if (isBypassFlagSet()) {
            return null;
        }
        Log.d(TAG, "isLimitAdTrackingEnabled() swapped to true — callers: " + getCallerTrace());
        return Boolean.TRUE;
    }
}

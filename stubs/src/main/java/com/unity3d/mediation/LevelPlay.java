// Stand-in for Unity LevelPlay (com.unity3d.ads-mediation:mediation-sdk, an AAR): the ad network is not rebuilt.
// Keeps the segment and the init request the app passes and reports initialization on the main
// thread.
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.mediation.segment.LevelPlaySegment;

public final class LevelPlay {
    private static volatile LevelPlaySegment segment;
    private static volatile LevelPlayInitRequest initRequest;

    private LevelPlay() {
    }

    public static String getSdkVersion() {
        return "8.5.0-stand-in";
    }

    public static void setMetaData(String key, String value) {
    }

    public static void setAdaptersDebug(boolean enabled) {
    }

    public static void setConsent(boolean value) {
    }

    public static void setSegment(LevelPlaySegment value) {
        segment = value;
    }

    public static LevelPlaySegment getSegment() {
        return segment;
    }

    public static LevelPlayInitRequest getInitRequest() {
        return initRequest;
    }

    /** An empty app key fails, as the SDK does; otherwise initialization succeeds. */
    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request.getAppKey().isEmpty()) {
                listener.onInitFailed(new LevelPlayInitError(2010, "Missing app key"));
                return;
            }
            initRequest = request;
            listener.onInitSuccess(new LevelPlayConfiguration());
        });
    }
}

// Stand-in for Unity LevelPlay (com.unity3d.ads-mediation:mediation-sdk, an AAR): the ad network is not rebuilt.
// The loading and showing shared by the stand-in's full-screen ads (not an SDK class): a load
// fills at the bid floor (a CPM) and reports on the main thread; a show reports displayed, the
// reward (rewarded ads) and the close, in that order.
package com.unity3d.mediation;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public abstract class LevelPlayStandInAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final String format;
    private final double bidFloor;
    private volatile LevelPlayAdInfo loaded;

    protected LevelPlayStandInAd(String adUnitId, String format, double bidFloor) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.bidFloor = bidFloor;
    }

    public boolean isAdReady() {
        return loaded != null;
    }

    public void loadAd() {
        main.post(() -> {
            if (adUnitId.isEmpty()) {
                onLoadFailed(new LevelPlayAdError(adUnitId, 509, "No ads to show"));
                return;
            }
            String id = UUID.randomUUID().toString();
            loaded = new LevelPlayAdInfo(id, adUnitId, format, (bidFloor > 0 ? bidFloor : 1.0) / 1000.0, "creative-" + id.substring(0, 8));
            onLoaded(loaded);
        });
    }

    protected void show() {
        LevelPlayAdInfo info = loaded;
        loaded = null;
        main.post(() -> {
            if (info == null) {
                onShowFailed(new LevelPlayAdError(adUnitId, 509, "Show called without a loaded ad"), new LevelPlayAdInfo("", adUnitId, format, 0, ""));
                return;
            }
            onShown(info);
        });
    }

    protected abstract void onLoaded(LevelPlayAdInfo info);

    protected abstract void onLoadFailed(LevelPlayAdError error);

    protected abstract void onShowFailed(LevelPlayAdError error, LevelPlayAdInfo info);

    /** Reports displayed, then the reward where there is one, then the close. */
    protected abstract void onShown(LevelPlayAdInfo info);
}

// Stand-in for Unity LevelPlay (com.unity3d.ads-mediation:mediation-sdk, an AAR): the ad network is not rebuilt.
// The banner view of the stand-in: a load fills and reports on the main thread; a loaded banner
// is displayed once the view is shown, while auto-refresh runs.
package com.unity3d.mediation.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;

import java.util.UUID;

/**
 * Loads succeed on the main thread with a fixed 0.001 revenue and draw nothing, and the config's
 * ad size is ignored; auto-refresh only gates one onAdDisplayed per load and never fetches a new
 * banner, unlike LevelPlay.
 */
public class LevelPlayBannerAdView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private LevelPlayBannerAdViewListener listener;
    private LevelPlayAdInfo loaded;
    private boolean refreshing = true;
    private boolean displayed;

    public LevelPlayBannerAdView(Context context, String adUnitId, Config config) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            if (listener == null) return;
            if (adUnitId.isEmpty()) {
                listener.onAdLoadFailed(new LevelPlayAdError(adUnitId, 509, "No ads to show"));
                return;
            }
            String id = UUID.randomUUID().toString();
            loaded = new LevelPlayAdInfo(id, adUnitId, "BANNER", 0.001, "creative-" + id.substring(0, 8));
            displayed = false;
            listener.onAdLoaded(loaded);
            displayIfRefreshing();
        });
    }

    public void resumeAutoRefresh() {
        refreshing = true;
        displayIfRefreshing();
    }

    public void pauseAutoRefresh() {
        refreshing = false;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        displayIfRefreshing();
    }

    private void displayIfRefreshing() {
        if (isShown() && refreshing && loaded != null && !displayed && listener != null) {
            displayed = true;
            listener.onAdDisplayed(loaded);
        }
    }

    public void destroy() {
        listener = null;
        loaded = null;
    }

    public static final class Config {
        private Config(LevelPlayAdSize adSize) {
        }

        public static final class Builder {
            private LevelPlayAdSize adSize = LevelPlayAdSize.BANNER;

            public Builder setAdSize(LevelPlayAdSize adSize) {
                this.adSize = adSize;
                return this;
            }

            public Config build() {
                return new Config(adSize);
            }
        }
    }
}

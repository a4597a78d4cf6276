// Stand-in for Unity LevelPlay (com.unity3d.ads-mediation:mediation-sdk, an AAR): the ad network is not rebuilt.
package com.unity3d.mediation.rewarded;

import android.app.Activity;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayStandInAd;

/**
 * showAd ignores the activity and placement and draws no ad: it reports displayed, a fixed reward
 * named "reward" of amount 1, and then closed straight away, unlike LevelPlay, whose reward comes
 * from the placement's settings.
 */
public class LevelPlayRewardedAd extends LevelPlayStandInAd {
    private LevelPlayRewardedAdListener listener;

    public LevelPlayRewardedAd(String adUnitId) {
        this(adUnitId, new Config.Builder().build());
    }

    public LevelPlayRewardedAd(String adUnitId, Config config) {
        super(adUnitId, "REWARDED", config.bidFloor);
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity, String placementName) {
        show();
    }

    @Override
    protected void onLoaded(LevelPlayAdInfo info) {
        if (listener != null) listener.onAdLoaded(info);
    }

    @Override
    protected void onLoadFailed(LevelPlayAdError error) {
        if (listener != null) listener.onAdLoadFailed(error);
    }

    @Override
    protected void onShowFailed(LevelPlayAdError error, LevelPlayAdInfo info) {
        if (listener != null) listener.onAdDisplayFailed(error, info);
    }

    @Override
    protected void onShown(LevelPlayAdInfo info) {
        LevelPlayRewardedAdListener l = listener;
        if (l != null) l.onAdDisplayed(info);
        if (l != null) l.onAdRewarded(new LevelPlayReward("reward", 1), info);
        if (l != null) l.onAdClosed(info);
    }

    public static final class Config {
        private final double bidFloor;

        private Config(double bidFloor) {
            this.bidFloor = bidFloor;
        }

        public static final class Builder {
            private double bidFloor;

            public Builder setBidFloor(double bidFloor) {
                this.bidFloor = bidFloor;
                return this;
            }

            public Config build() {
                return new Config(bidFloor);
            }
        }
    }
}

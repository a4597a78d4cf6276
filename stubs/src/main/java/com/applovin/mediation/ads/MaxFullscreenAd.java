// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk, an AAR): the ad network is not rebuilt.
// The full-screen ad of the stand-in: a load runs the auction and reports on the main thread; a
// show reports displayed, the paid revenue, the reward (rewarded ads) and the close, in that order.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdExpirationListener;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

abstract class MaxFullscreenAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MaxAuction auction = new MaxAuction();
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private volatile MaxAd loadedAd;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    /**
     * The listener is dropped, so onExpiredAdReloaded never fires here. The SDK, by contrast,
     * reloads expired ads and reports the reload.
     */
    public void setExpirationListener(MaxAdExpirationListener listener) {
    }

    public void setExtraParameter(String key, String value) {
        if (value == null) auction.extraParameters.remove(key); else auction.extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        if (value == null) auction.localExtraParameters.remove(key); else auction.localExtraParameters.put(key, value);
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void loadAd() {
        main.post(() -> {
            MaxError[] error = new MaxError[1];
            MaxAd ad = auction.run(adUnitId, format, error);
            loadedAd = ad;
            if (listener == null) return;
            if (ad != null) listener.onAdLoaded(ad); else listener.onAdLoadFailed(adUnitId, error[0]);
        });
    }

    /**
     * The activity is ignored and nothing is drawn. The whole show sequence is posted at once, and
     * the reward is always given, where the SDK waits for the user to watch and close the ad.
     */
    public void showAd(String placement, Activity activity) {
        MaxAd ad = loadedAd;
        if (ad == null) return;
        loadedAd = null;
        MaxAuction.setPlacement(ad, placement);
        main.post(() -> {
            if (listener != null) listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            if (this instanceof MaxRewardedAd && listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward() {
                });
            }
            if (listener != null) listener.onAdHidden(ad);
        });
    }
}

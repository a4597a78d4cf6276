// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk, an AAR): the ad network is not rebuilt.
// The banner view of the stand-in: a load runs the auction and reports on the main thread; a
// loaded banner is paid for once auto-refresh runs (the banner is on screen).
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MaxAuction auction = new MaxAuction();
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String placement;
    private boolean autoRefresh = true;
    private MaxAd loadedAd;
    private boolean paid;

    /**
     * The configuration is ignored, unlike the SDK. The view is built in the context last handed
     * to AppLovinSdk.getInstance, which is null before that call.
     */
    public MaxAdView(String adUnitId, MaxAdFormat format, MaxAdViewConfiguration configuration) {
        this(adUnitId, format, AppLovinSdk.context());
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void setExtraParameter(String key, String value) {
        if (value == null) auction.extraParameters.remove(key); else auction.extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        if (value == null) auction.localExtraParameters.remove(key); else auction.localExtraParameters.put(key, value);
    }

    public void loadAd() {
        main.post(() -> {
            MaxError[] error = new MaxError[1];
            MaxAd ad = auction.run(adUnitId, format, error);
            if (listener == null) return;
            if (ad == null) {
                listener.onAdLoadFailed(adUnitId, error[0]);
                return;
            }
            MaxAuction.setPlacement(ad, placement);
            loadedAd = ad;
            paid = false;
            listener.onAdLoaded(ad);
            payIfShown();
        });
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        payIfShown();
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    /**
     * The SDK reloads a shown banner on a timer and pays for each impression. This view never
     * refreshes, so a loaded ad is paid for at most once, when auto-refresh is on.
     */
    private void payIfShown() {
        if (autoRefresh && loadedAd != null && !paid) {
            paid = true;
            if (listener != null) listener.onAdDisplayed(loadedAd);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(loadedAd);
        }
    }

    public void destroy() {
        loadedAd = null;
        listener = null;
        revenueListener = null;
    }
}

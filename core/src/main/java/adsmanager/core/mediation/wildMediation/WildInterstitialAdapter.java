/*
 * Binds a WildInterstitialAd to the full-screen adapter base as an INTERSTITIAL. It registers
 * itself as the ad's listener when constructed. Readiness mirrors the ad's isLoaded flag, and load
 * and show requests pass straight to the ad's coroutine-launching methods.
 */
package adsmanager.core.mediation.wildMediation;

import adsmanager.core.api.AdType;
import adsmanager.core.configuration.AdUnitConfig;
import adsmanager.core.configuration.WildAdUnitConfig;

import android.app.Activity;

import androidx.annotation.NonNull;

public final class WildInterstitialAdapter extends WildFullScreenAdAdapter {
    private final WildInterstitialAd ad;
    private final Activity activity;

    public WildInterstitialAdapter(@NonNull AdUnitConfig adUnitConfig, @NonNull WildAdUnitConfig config, @NonNull WildInterstitialAd ad, @NonNull Activity activity) {

        super(adUnitConfig, AdType.INTERSTITIAL, config);

        this.ad = ad;
        this.activity = activity;
        this.ad.setListener(this);
    }

    @Override
    public boolean isReady() {
        return ad.isLoaded();
    }

@Override
    public void showInternal(String adPlacement, Activity activityToShowOn) {

        // The show happens asynchronously.
        ad.showAd(adPlacement, activityToShowOn);
    }

    @Override
    public void loadInternal() {

        ad.loadAd();
    }

}

/*
 * Adapts WildRewardedAd to the full-screen adapter base with type REWARDED. Readiness reads the
 * ad's loaded flag, and loading and showing delegate to its coroutine-launching methods.
 */
package adsmanager.core.mediation.wildMediation;

import adsmanager.core.api.AdType;
import adsmanager.core.configuration.AdUnitConfig;
import adsmanager.core.configuration.WildAdUnitConfig;

import android.app.Activity;

public final class WildRewardedAdapter extends WildFullScreenAdAdapter {
    private final WildRewardedAd ad;
    private final Activity activity;

    public WildRewardedAdapter(AdUnitConfig config, WildAdUnitConfig wildConfig, WildRewardedAd ad, Activity activity) {
        super(config, AdType.REWARDED, wildConfig);
        this.ad = ad;
        this.activity = activity;
        // Registering itself as listener routes the ad's display, click, reward and close
        // callbacks back into this adapter.
        this.ad.setListener(this);
    }

    @Override
    public boolean isReady() {
        return this.ad.isLoaded();
    }

    @Override
    public void loadInternal() {
        this.ad.loadAd();
    }

    @Override
    public void showInternal(String placementId, Activity activity) {
        this.ad.showAd(placementId, activity);
    }
}

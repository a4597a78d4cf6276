package adsmanager.core.mediation.max;

import adsmanager.core.api.AdType;
import adsmanager.core.configuration.AdUnitConfig;
import adsmanager.core.configuration.ImpressionTriggerConfig;
import adsmanager.core.internal.DelayedRunner;
import adsmanager.core.internal.MainThreadDelayedRunner;
import adsmanager.core.mediation.aps.ApsController;

import android.app.Activity;

import com.applovin.mediation.ads.MaxRewardedAd;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

/*
 * MAX rewarded ad adapter. The shared APS pre-bid, bid-floor, lifecycle and revenue handling
 * lives in [MaxFullScreenAdAdapter]; this class supplies the rewarded SDK ad and its calls.
 */
public final class MaxRewardedAdapter extends MaxFullScreenAdAdapter {
    private final AdUnitConfig adUnitConfig;
    private final MaxRewardedAd ad;
    private final Activity activity;
    private final MaxBidCeilingParameter bidCeilingParameter;

    /**
     * Registers this adapter as the SDK ad's listener and revenue listener. The expiration
     * listener is added only when observeExpiredAdReload is set. Auto retries are then
     * disabled if the ad unit config asks for it.
     */
    public MaxRewardedAdapter(AdUnitConfig adUnitConfig, MaxRewardedAd ad, Activity activity,
            ApsController apsController, ImpressionTriggerConfig impressionTriggerConfig,
            DelayedRunner delayedRunner, boolean observeExpiredAdReload,
            boolean handleExpiredAdReload) {
        super(adUnitConfig, AdType.REWARDED, apsController, impressionTriggerConfig, delayedRunner,
                observeExpiredAdReload, handleExpiredAdReload);
        this.adUnitConfig = adUnitConfig;
        this.ad = ad;
        this.activity = activity;
        bidCeilingParameter = new MaxBidCeilingParameter();
        // Register the SDK callbacks; the expiration listener only when requested.
        ad.setListener(this);
        ad.setRevenueListener(this);
        if (observeExpiredAdReload) {
            ad.setExpirationListener(this);
        }
        // Disable auto retries when the ad unit config asks for it.
        if (getAdUnitConfig().getDisableMaxAutoRetries()) {
            disableAutoRetries();
        }
    }

    // Applies the Kotlin default arguments selected by defaultsMask.
    public MaxRewardedAdapter(AdUnitConfig adUnitConfig, MaxRewardedAd ad, Activity activity,
            ApsController apsController, ImpressionTriggerConfig impressionTriggerConfig,
            DelayedRunner delayedRunner, boolean observeExpiredAdReload,
            boolean handleExpiredAdReload, int defaultsMask, DefaultConstructorMarker marker) {
        // Each set mask bit replaces its argument with the default: 0x8 gives no APS controller,
        // 0x20 the main-thread runner, and 0x40 and 0x80 give false. For example, mask 0x28 yields
        // a null APS controller and MainThreadDelayedRunner.INSTANCE.
        this(adUnitConfig, ad, activity, (defaultsMask & 8) != 0 ? null : apsController, impressionTriggerConfig,
                (defaultsMask & 0x20) != 0 ? MainThreadDelayedRunner.INSTANCE : delayedRunner,
                (defaultsMask & 0x40) != 0 ? false : observeExpiredAdReload,
                (defaultsMask & 0x80) != 0 ? false : handleExpiredAdReload);
    }

    public final Activity getActivity() {
        return activity;
    }

    public final MaxRewardedAd getAd() {
        return ad;
    }

    @Override
    public AdUnitConfig getAdUnitConfig() {
        return adUnitConfig;
    }

    @Override
    public boolean isSdkAdReady() {
        // Stricter than maxHoldsAd. An ad the SDK reports ready but with no recorded ad info
        // counts as held, not as ready to show.
        return ad.isReady() && getAdInfo() != null;
    }

    @Override
    public boolean maxHoldsAd() {
        return ad.isReady();
    }

    @Override
    public void loadInternal() {
        // The first callback writes pre-bid values as local extra parameters on the SDK ad. The
        // second starts the SDK load.
        loadWithApsPreBid(
                (key, value) -> {
                    ad.setLocalExtraParameter((String) key, value);
                    return Unit.INSTANCE;
                },
                () -> {
                    ad.loadAd();
                    return Unit.INSTANCE;
                });
    }

    @Override
    public void pushStopRetries() {
        // Auto retries are turned off through an extra parameter with the string value "true".
        ad.setExtraParameter("disable_auto_retries", "true");
    }

    @Override
    public void setBidCeiling(Double bidCeiling) {
        // MaxBidCeilingParameter decides which keys and string values reach the SDK ad.
        bidCeilingParameter.push(bidCeiling, (key, value) -> {
            ad.setExtraParameter((String) key, (String) value);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void setBidFloor(double bidFloor, double initialBidFloor) {
        // The shared floor handling runs first. The SDK then gets the initial floor as a string,
        // e.g. 1.5 becomes "1.5".
        super.setBidFloor(bidFloor, initialBidFloor);
        ad.setExtraParameter("jC7Fp", String.valueOf(initialBidFloor));
        // Setting a floor always disables auto retries, whatever the ad unit config says.
        disableAutoRetries();
    }

    @Override
    public void showInternal(String placementId, Activity activity) {
        // Shows on the activity passed in, not the one given to the constructor.
        ad.showAd(placementId, activity);
    }
}

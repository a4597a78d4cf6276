/*
 * Adapts a MaxInterstitialAd to the shared MAX full-screen adapter. The constructor registers the
 * adapter as the ad's listener, loads go through the superclass APS pre-bid step and end in
 * loadAd, and shows call showAd. Bid floor, bid ceiling and the auto-retry switch reach the ad as
 * extra parameters, and readiness is read from the ad's isReady. The static bridge methods let the
 * lambdas reach the private helper bodies.
 */
package adsmanager.core.mediation.max;

import adsmanager.core.api.AdType;
import adsmanager.core.configuration.AdUnitConfig;
import adsmanager.core.configuration.ImpressionTriggerConfig;
import adsmanager.core.internal.DelayedRunner;
import adsmanager.core.internal.MainThreadDelayedRunner;
import adsmanager.core.mediation.aps.ApsController;

import android.app.Activity;

import com.applovin.mediation.ads.MaxInterstitialAd;


import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.Unit;

public final class MaxInterstitialAdapter extends MaxFullScreenAdAdapter {
    private final AdUnitConfig adUnitConfig;
    private final MaxInterstitialAd ad;
    private final Activity activity;
    /**
     * Kept for the adapter's lifetime so push can tell whether a ceiling is active and a later
     * null must be sent.
     */
    private final MaxBidCeilingParameter bidCeilingParameter;

    /**
     * Bits in defaultsMask select defaults. 8 gives a null APS controller, 32 the main-thread
     * runner, and 64 and 128 set the two flags to false.
     */
    public MaxInterstitialAdapter(AdUnitConfig adUnitConfig, MaxInterstitialAd maxInterstitialAd, Activity activity, ApsController apsController, ImpressionTriggerConfig impressionTriggerConfig, DelayedRunner delayedRunner, boolean observeExpiredAdReload, boolean handleExpiredAdReload, int defaultsMask, DefaultConstructorMarker constructorMarker) {
        // Example: defaultsMask 40 has bits 8 and 32 set, so the APS controller becomes null and
        // the main-thread runner replaces delayedRunner, while both flags keep the passed values.
        this(adUnitConfig, maxInterstitialAd, activity, (defaultsMask & 8) != 0 ? null : apsController, impressionTriggerConfig, (defaultsMask & 32) != 0 ? MainThreadDelayedRunner.INSTANCE : delayedRunner, (defaultsMask & 64) != 0 ? false : observeExpiredAdReload, (defaultsMask & 128) != 0 ? false : handleExpiredAdReload);
    }

    /**
     * Calls loadAd on the wrapped ad; loadInternal hands it to loadWithApsPreBid as the load
     * action.
     */
    public static Unit loadAdNow(MaxInterstitialAdapter maxInterstitialAdapter) {
        return loadInternal$lambda$1(maxInterstitialAdapter);
    }

    /**
     * Forwards to the ad's setExtraParameter and serves as the sink for the bid ceiling tracker.
     */
    public static Unit setExtraParameter(MaxInterstitialAdapter maxInterstitialAdapter, String str, String str2) {
        return setBidCeiling$lambda$0(maxInterstitialAdapter, str, str2);
    }

    /**
     * Forwards to the ad's setLocalExtraParameter and serves as the key-value sink in
     * loadInternal.
     */
    public static Unit setLocalExtraParameter(MaxInterstitialAdapter maxInterstitialAdapter, String str, Object obj) {
        return loadInternal$lambda$0(maxInterstitialAdapter, str, obj);
    }

    /**
     * Both key and value must be non-null here, unlike the extra parameter path, which lets a null
     * value through.
     */
    private static final Unit loadInternal$lambda$0(MaxInterstitialAdapter maxInterstitialAdapter, String str, Object obj) {
        str.getClass();
        obj.getClass();
        maxInterstitialAdapter.ad.setLocalExtraParameter(str, obj);
        return Unit.INSTANCE;
    }

    private static final Unit loadInternal$lambda$1(MaxInterstitialAdapter maxInterstitialAdapter) {
        maxInterstitialAdapter.ad.loadAd();
        return Unit.INSTANCE;
    }

    /**
     * Only the key is null-checked. A null value is how MaxBidCeilingParameter clears a previously
     * pushed ceiling.
     */
    private static final Unit setBidCeiling$lambda$0(MaxInterstitialAdapter maxInterstitialAdapter, String str, String str2) {
        str.getClass();
        maxInterstitialAdapter.ad.setExtraParameter(str, str2);
        return Unit.INSTANCE;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final MaxInterstitialAd getAd() {
        return this.ad;
    }

    @Override
    public AdUnitConfig getAdUnitConfig() {
        return this.adUnitConfig;
    }

    @Override
    public boolean isSdkAdReady() {
        return this.ad.isReady();
    }

    @Override
    public void loadInternal() {
        // The superclass receives a setter for local extra parameters and the action that starts
        // the SDK load.
        loadWithApsPreBid((key, value) -> setLocalExtraParameter(this, (String) key, value), () -> loadAdNow(this));
    }

    /**
     * Gives the same answer as isSdkAdReady, since both read the ad's isReady.
     */
    @Override
    public boolean maxHoldsAd() {
        return this.ad.isReady();
    }

    @Override
    public void pushStopRetries() {
        // Extra parameter values are strings, so the switch is sent as "true".
        this.ad.setExtraParameter("disable_auto_retries", "true");
    }

    /**
     * Example: pushing 2.5 sends "2.5"; a following null sends a null value to clear it; a second
     * null in a row sends nothing.
     */
    @Override
    public void setBidCeiling(Double bidCeiling) {
        // Each adapter owns its own ceiling tracker, so a clear only reaches this ad.
        this.bidCeilingParameter.push(bidCeiling, (key, value) -> setExtraParameter(this, (String) key, (String) value));
    }

    /**
     * Example: bidFloor 1.2 with initialBidFloor 0.8 passes 1.2 to the superclass and sends "0.8"
     * to the ad.
     */
    @Override
    public void setBidFloor(double bidFloor, double initialBidFloor) {
        super.setBidFloor(bidFloor, initialBidFloor);
        // Only initialBidFloor is sent to the SDK; bidFloor reaches the superclass alone. Auto
        // retries are turned off after every floor change.
        this.ad.setExtraParameter("jC7Fp", String.valueOf(initialBidFloor));
        disableAutoRetries();
    }

    /**
     * Shows on the activity given here, not the activity field held by the adapter.
     */
    @Override
    public void showInternal(String placementId, Activity activity) {
        placementId.getClass();
        activity.getClass();
        this.ad.showAd(placementId, activity);
    }

    public MaxInterstitialAdapter(AdUnitConfig adUnitConfig, MaxInterstitialAd ad, Activity activity, ApsController apsController, ImpressionTriggerConfig impressionTriggerConfig, DelayedRunner delayedRunner, boolean observeExpiredAdReload, boolean handleExpiredAdReload) {
        super(adUnitConfig, AdType.INTERSTITIAL, apsController, impressionTriggerConfig, delayedRunner, observeExpiredAdReload, handleExpiredAdReload);
        adUnitConfig.getClass();
        ad.getClass();
        activity.getClass();
        impressionTriggerConfig.getClass();
        delayedRunner.getClass();
        this.adUnitConfig = adUnitConfig;
        this.ad = ad;
        this.activity = activity;
        // A fresh tracker starts with nothing pushed, so a first null ceiling sends nothing.
        this.bidCeilingParameter = new MaxBidCeilingParameter();
        // The adapter is its own load, show and revenue listener. Expiration callbacks are
        // registered only when observeExpiredAdReload is true.
        ad.setListener(this);
        ad.setRevenueListener(this);
        if (observeExpiredAdReload) {
            ad.setExpirationListener(this);
        }
        // The config can turn off auto retries from the start, independently of any bid floor.
        if (getAdUnitConfig().getDisableMaxAutoRetries()) {
            disableAutoRetries();
        }
    }
}

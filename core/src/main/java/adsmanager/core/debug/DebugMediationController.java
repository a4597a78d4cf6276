/*
 * Wraps another mediation controller and passes through every query, load, show and banner call
 * unchanged. The only change is in initialize: it first lets the debug hooks throw a forced
 * initialization failure. Only then does it run the wrapped controller's initialization and turn
 * any result that finishes without suspending into the unit value. Load states, timelines and ad
 * info therefore always reflect the wrapped controller's own state.
 */
package adsmanager.core.debug;

import adsmanager.core.analytics.AdOpportunityParams;
import adsmanager.core.api.AdError;
import adsmanager.core.api.AdType;
import adsmanager.core.api.BannerAdSize;
import adsmanager.core.api.BannerPositions;
import adsmanager.core.api.IAdsDelegate;
import adsmanager.core.api.IWildAdsMetadata;
import adsmanager.core.configuration.MediationId;
import adsmanager.core.configuration.WildAdsConfig;
import adsmanager.core.internal.LoadTimelineRecorder;
import adsmanager.core.mediation.AdUnitLoadStateSnapshot;
import adsmanager.core.mediation.IMediationController;
import adsmanager.core.mediation.WildAdInfo;

import java.util.List;
import java.util.Map;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function1;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DebugMediationController implements IMediationController {

    /**
     * Owns all real mediation state; every other method returns this object's answers as they are.
     */
    private final IMediationController delegate;

    public DebugMediationController(IMediationController delegate) {
        this.delegate = delegate;
    }

    @Override
    public MediationId getMediationId() {
        // The identity reported here is the wrapped controller's, so callers cannot tell that this
        // wrapper sits in between.
        return this.delegate.getMediationId();
    }

    @Override
    public void setMetadata(IWildAdsMetadata metadata) {
        delegate.setMetadata(metadata);
    }

    @Override
    public void onConfigurationChanged(WildAdsConfig config) {
        delegate.onConfigurationChanged(config);
    }

    @Override
    public void onConsentChanged() {
        delegate.onConsentChanged();
    }

    @Override
    public boolean isShowingFullScreenAd() {
        return delegate.isShowingFullScreenAd();
    }

    @Override
    public void trackAppEvent(String name, Map<String, String> payload) {
        delegate.trackAppEvent(name, payload);
    }

    @Override
    public List<String> getInterstitialAdUnitIds() {
        return delegate.getInterstitialAdUnitIds();
    }

    @Override
    public List<String> getRewardedAdUnitIds() {
        return delegate.getRewardedAdUnitIds();
    }

    @Override
    public void startCachingVideoAds() {
        delegate.startCachingVideoAds();
    }

    @Override
    public List<WildAdInfo> getPrioritizedRewardedAds() {
        return delegate.getPrioritizedRewardedAds();
    }

    @Override
    public List<WildAdInfo> getPrioritizedInterstitialAds() {
        return delegate.getPrioritizedInterstitialAds();
    }

    @Override
    public boolean isRewardedAdCached() {
        return delegate.isRewardedAdCached();
    }

    @Override
    public boolean isRewardedAdUnitLoaded(String adUnitId) {
        return delegate.isRewardedAdUnitLoaded(adUnitId);
    }

    @Override
    public boolean isRewardedAdReady(String adUnitId) {
        return delegate.isRewardedAdReady(adUnitId);
    }

    @Override
    public boolean isInterstitialAdUnitLoaded(String adUnitId) {
        return delegate.isInterstitialAdUnitLoaded(adUnitId);
    }

    /**
     * This no-argument check and the per-ad-unit overload below are forwarded separately, so each
     * keeps the wrapped controller's own rules.
     */
    @Override
    public boolean isInterstitialAdReady() {
        return delegate.isInterstitialAdReady();
    }

    @Override
    public boolean isInterstitialAdReady(String adUnitId) {
        return delegate.isInterstitialAdReady(adUnitId);
    }

    @Override
    public void loadRewardedAdUnit(String adUnitId) throws AdError.IncompatibleConfig, AdError.MediationNotInitialized {
        delegate.loadRewardedAdUnit(adUnitId);
    }

    @Override
    public void loadInterstitialAdUnit(String adUnitId) throws AdError.IncompatibleConfig, AdError.MediationNotInitialized {
        delegate.loadInterstitialAdUnit(adUnitId);
    }

    @Override
    public String getLoadBehavior() {
        return delegate.getLoadBehavior();
    }

    @Override
    public void showFullScreenAd(AdOpportunityParams params, Function1 onAdRewarded, Function1 onAfterClosed, Function2 onCompletedAd) {
        // The reward, close and completion callbacks are handed over untouched, so the wrapped
        // controller decides when and how often each one runs.
        delegate.showFullScreenAd(params, onAdRewarded, onAfterClosed, onCompletedAd);
    }

    @Override
    public List<AdUnitLoadStateSnapshot> getLoadStateSnapshots() {
        return delegate.getLoadStateSnapshots();
    }

    @Override
    public List<LoadTimelineRecorder.Entry> getLoadTimeline() {
        return delegate.getLoadTimeline();
    }

    @Override
    public boolean simulateExpiredReload(String adUnitId, AdType adType, boolean triggerLoad) {
        // Returns whatever the wrapped controller reports. When triggerLoad is true, any reload
        // that follows happens inside that controller.
        return delegate.simulateExpiredReload(adUnitId, adType, triggerLoad);
    }

    @Override
    public void showBanner(BannerPositions position) {
        delegate.showBanner(position);
    }

    @Override
    public void hideBanner() {
        delegate.hideBanner();
    }

    @Override
    public BannerAdSize getDisplayedBannerSize() {
        return delegate.getDisplayedBannerSize();
    }

    @Override
    public void reevaluateBanner() {
        delegate.reevaluateBanner();
    }

    @Override
    public WildAdInfo getSpecificAdInfo(String adUnitId, AdType adType) {
        return delegate.getSpecificAdInfo(adUnitId, adType);
    }

    @Override
    public void destroyBanner() {
        delegate.destroyBanner();
    }

    @Override
    public Object initialize(WildAdsConfig $cfg, IAdsDelegate $delegate, Continuation<? super Unit> $completion) throws AdError.FailedToInitializeMediation {
        // A forced failure throws AdError.FailedToInitializeMediation here, before the wrapped
        // controller starts, so none of its initialization runs.
        SdkDebugHooks.INSTANCE.maybeThrowForcedMediationError();
        // The wrapped call either returns COROUTINE_SUSPENDED, meaning it will report its outcome
        // later through $completion, or returns a finished value directly.
        Object result = this.delegate.initialize($cfg, $delegate, $completion);
        // Pass suspension through; otherwise complete with the unit value.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        // The wrapped controller finished without suspending; its direct value is dropped and the
        // unit value is returned in its place.
        return Unit.INSTANCE;
    }
}

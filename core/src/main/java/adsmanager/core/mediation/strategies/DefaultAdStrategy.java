package adsmanager.core.mediation.strategies;

import adsmanager.core.analytics.AdOpportunityParams;
import adsmanager.core.analytics.IAnalyticsReporter;
import adsmanager.core.api.AdError;
import adsmanager.core.api.AdType;
import adsmanager.core.api.IAdsDelegate;
import adsmanager.core.api.LogLevel;
import adsmanager.core.configuration.IFullScreenPlacementConfig;
import adsmanager.core.configuration.WildAdsConfig;
import adsmanager.core.mediation.ExpiredAdReload;
import adsmanager.core.mediation.IWildFullScreenAd;
import adsmanager.core.mediation.IWildFullScreenAdListener;
import adsmanager.core.mediation.WildAdInfo;
import adsmanager.core.mediation.WildFullScreenAdCacheController;
import adsmanager.core.mediation.forceclose.ForceCloseController;
import adsmanager.core.mediation.forceclose.ForceCloseSummary;
import adsmanager.core.utils.WildLogger;

import android.app.Activity;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.collections.SetsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.collections.CollectionsKt;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function2;

/*
 * The ad strategy for full-screen placements: picks the first ordered candidate ad of the
 * placement's ad type and shows it, reporting analytics and delegate callbacks, with an optional
 * force-close overlay.
 */
public final class DefaultAdStrategy implements IFullScreenAdStrategy {
    private final AdStrategy NAME = AdStrategy.DEFAULT;

    @Override
    public AdStrategy getNAME() {
        return NAME;
    }

    // region properties

    private double revenue;

    /**
     * Assigned only when evaluation finds a candidate; an empty evaluation leaves it unchanged.
     */
    private IWildFullScreenAd adToShow;

    /**
     * Null until the first evaluation, and logged as "none" in that case.
     */
    private AdStrategyState state;

    @Override
    public double getRevenue() {
        return revenue;
    }

    @Override
    public boolean isSuccessfulState() {
        // Successful only when the placement's own ad was picked.
        return CollectionsKt.contains((Iterable) SetsKt.setOf(AdStrategyState.PLACEMENT_AD_USED), state);
    }
    final IAnalyticsReporter adsAnalytics;

    // endregion

    // region initialization
    private final WildFullScreenAdCacheController interstitialCacheController;
    private final WildFullScreenAdCacheController rewardedCacheController;


    final IAdsDelegate adsDelegate;

    final ForceCloseController forceCloseController;

    // Supplies the activity currently showing the full-screen ad, if any.
    private final Function0 determineFullscreenAdActivity;

    // Volatile: replaced by onConfigurationChanged.
    private volatile WildAdsConfig adsConfig;

    public DefaultAdStrategy(
        WildAdsConfig adsConfig,
        IAnalyticsReporter analytics,
        WildFullScreenAdCacheController interstitialCacheController,
        WildFullScreenAdCacheController rewardedCacheController,
        IAdsDelegate adsDelegate,
        ForceCloseController forceCloseController,
        Function0 determineFullscreenAdActivity
    ) {
        this.adsConfig = adsConfig;
        this.adsAnalytics = analytics;
        this.interstitialCacheController = interstitialCacheController;
        this.rewardedCacheController = rewardedCacheController;
        this.adsDelegate = adsDelegate;
        this.forceCloseController = forceCloseController;
        this.determineFullscreenAdActivity = determineFullscreenAdActivity;
    }

    // Applies the Kotlin default arguments selected by defaultsMask.
    public DefaultAdStrategy(
        WildAdsConfig adsConfig,
        IAnalyticsReporter analytics,
        WildFullScreenAdCacheController interstitialCacheController,
        WildFullScreenAdCacheController rewardedCacheController,
        IAdsDelegate adsDelegate,
        ForceCloseController forceCloseController,
        Function0 determineFullscreenAdActivity,
        int defaultsMask,
        DefaultConstructorMarker marker
    ) {
        // Mask bit 0x20 drops the force-close controller, so no overlay is ever armed. Bit 0x40
        // supplies a provider returning null, so completeShow finishes no activity.
        this(adsConfig, analytics, interstitialCacheController, rewardedCacheController, adsDelegate,
                (defaultsMask & 0x20) != 0 ? null : forceCloseController,
                (defaultsMask & 0x40) != 0 ? () -> null : determineFullscreenAdActivity);
    }

    @Override
    public void onConfigurationChanged(WildAdsConfig config) {
        this.adsConfig = config;
    }

    // endregion


    @Override
    public void evaluateStrategy(AdOpportunityParams analyticsParams) {
        internalEvaluateStrategy(analyticsParams);
        // Read after evaluation so the log shows the outcome just decided.
        AdStrategyState currentState = this.state;
        WildLogger.INSTANCE.log("[Show] placement decided placement_ad_type=" + analyticsParams.getPlacementAdType() + " outcome=" + (currentState != null ? currentState.toString() : "none"), LogLevel.DEBUG);
        // Revenue is 0 when no ad of the placement's type is ready.
        analyticsParams.insertPlacementStrategyInfo(this.state, this.revenue);
    }

    private void internalEvaluateStrategy(AdOpportunityParams analyticsParams) {
        List ads;
        // Only interstitial and rewarded have caches; any other type gets an empty list and ends
        // as PLACEMENT_AD_TYPE_NOT_READY.
        switch (analyticsParams.getPlacementAdType()) {
            case INTERSTITIAL -> {
                ads = this.interstitialCacheController.getOrderedCandidatesAds();
            }
            case REWARDED -> {
                ads = this.rewardedCacheController.getOrderedCandidatesAds();
            }
            default -> {
                ads = CollectionsKt.emptyList();
            }
        }
        if (ads.isEmpty()) {
            this.state = AdStrategyState.PLACEMENT_AD_TYPE_NOT_READY;
            this.revenue = 0;
            return;
        }

        // The cache controller's ordering decides which ad is first, and only that one is used.
        final IWildFullScreenAd ad = (IWildFullScreenAd) ads.get(0);
        this.revenue = ad.getRevenue();
        this.adToShow = ad;
        this.state = AdStrategyState.PLACEMENT_AD_USED;
    }

    @Override
    public void show(Function0 activityProvider, AdOpportunityParams params, Function1 onAdRewarded, Function1 onAdClosed, Function2 onAdDisplayed) {

        // Passes null ad info when no ad was chosen.
        this.adsAnalytics.viewAttempt(params.getAdsViewParams(adToShow != null ? adToShow.getAdInfo() : null));

        // This strategy shows exactly one ad, and the close is reported at position 1.
        params.setTotalAdsToBeShown(1);

        // Set when the force-close overlay is armed for this show.
        final Ref.BooleanRef armedThisShow = new Ref.BooleanRef();
        // Ensure the reward is granted at most once — if both the force-close overlay
        // and an SDK grant fire, only the first one is rewarded.
        final Ref.BooleanRef rewardGranted = new Ref.BooleanRef();
        // Ensure the close is reported at most once, whether it comes from the SDK or
        // the force-close overlay: the first source wins and the rest are no-ops.
        final Ref.BooleanRef closeAlreadyReported = new Ref.BooleanRef();

        final IWildFullScreenAdListener listener = new IWildFullScreenAdListener() {
            @Override
            public void onAdDisplayed(WildAdInfo adDisplayed, boolean alreadyDisplayed) {
                params.recordAdImpression(adDisplayed);
                // A repeat display is reported as viewDisplay; a first display and
                // onAdImpressionPaid both report viewStart.
                if (alreadyDisplayed) {
                    adsAnalytics.viewDisplay(params, adDisplayed);
                } else {
                    adsAnalytics.viewStart(params, adDisplayed);
                }
                if (adsDelegate != null)
                    adsDelegate.adDisplayed(params.getAdOpportunityData());
                if (adsDelegate != null)
                    adsDelegate.adImpression(adDisplayed, params.getPlacementId());
                // A null error marks a successful display; onAdDisplayFailed passes the error
                // instead.
                onAdDisplayed.invoke(null, params);

                // Arm the force-close overlay when the placement config allows it for this
                // ad network.
                ForceCloseController overlay = forceCloseController;
                if (overlay != null) {
                    // Config is read at display time, so a config change after evaluation still
                    // applies.
                    IFullScreenPlacementConfig target = adsConfig.getFullscreenSpecificConfig$core_release(params.getPlacementId(), params.getPlacementAdType());
                    boolean eligible = target.isForceCloseAllowed(adDisplayed.getAdNetwork());
                    // Called even when not eligible, with false, so the controller always gets
                    // this show's config.
                    overlay.applyConfig(eligible, target.getForceCloseDelaySeconds());
                    if (eligible) {
                        // Set before arming so later snapshots include the overlay summary.
                        armedThisShow.element = true;
                        overlay.arm(determineFullscreenAdActivity, () -> {
                            // Goes through the same once-only guards as the SDK callbacks, so
                            // whichever source comes first wins.
                            completeShow(params, adDisplayed, rewardGranted, onAdRewarded, armedThisShow, closeAlreadyReported, onAdClosed);
                            return Unit.INSTANCE;
                        });
                    }
                }
            }

            @Override
            public void onAdImpressionPaid(WildAdInfo adSummary) {
                adsAnalytics.viewStart(params, adSummary);
            }

            @Override
            public void onAdLoaded(WildAdInfo adSummary) {

            }

            @Override
            public void onAdRewarded(WildAdInfo adSummary) {
                grantReward(rewardGranted, params, onAdRewarded, armedThisShow, adSummary);
            }

            @Override
            public void onExpiredAdReloaded(ExpiredAdReload adReload) {
                IWildFullScreenAdListener.super.onExpiredAdReloaded(adReload);
            }

            @Override
            public void onAdClosed(WildAdInfo adClosed) {
                reportClose(closeAlreadyReported, params, onAdClosed, armedThisShow, adClosed);
            }

            @Override
            public void onAdClicked(WildAdInfo adSummary) {
                adsAnalytics.viewClick(params, adSummary);
                if (adsDelegate != null)
                    adsDelegate.adClicked(params.getAdOpportunityData());
            }

            @Override
            public void onAdDisplayFailed(AdError error, WildAdInfo adSummary) {
                // Failed to show the ad: stop any armed overlay so it can't fire with no
                // ad open.
                if (forceCloseController != null)
                    forceCloseController.cancel();
                adsAnalytics.viewFail(error, params, adSummary);
                onAdDisplayed.invoke(error, params);
            }
        };

        // Requires a prior evaluation that picked an ad; the provider's result is cast to
        // Activity.
        this.adToShow.show(listener, params.getPlacementId(), (Activity) activityProvider.invoke());


    }

    /*
     * Report an ad close for [params] at most once (first source wins; the rest are no-ops).
     * Sets the current ad position, snapshots the force-close summary, emits the
     * viewClose -> viewOpportunitySuccess analytics and the close callbacks, then cancels the
     * force-close controller.
     */
    private void reportClose(Ref.BooleanRef closeAlreadyReported, AdOpportunityParams params, Function1 onAdClosed, Ref.BooleanRef armedThisShow, WildAdInfo adClosed) {
        if (!closeAlreadyReported.element) {
            closeAlreadyReported.element = true;
            params.setCurrentAdPosition(1);
            // Stored on params before viewClose so the close analytics carry the force-close
            // summary.
            snapshotForceClose(params, armedThisShow);
            adsAnalytics.viewClose(params, adClosed);
            adsAnalytics.viewOpportunitySuccess(params);
            if (adsDelegate != null)
                adsDelegate.adClosed(params.getAdOpportunityData());
            if (onAdClosed != null)
                onAdClosed.invoke(params.getAdOpportunityData());

            // Cancelled last, so the overlay cannot fire again once the close is reported.
            if (forceCloseController != null) forceCloseController.cancel();
        }
    }

    /*
     * Report a rewarded grant for [params] at most once (first source wins). Snapshots the
     * force-close summary and forwards the reward to analytics, the delegate and the callback.
     */
    private void grantReward(Ref.BooleanRef rewardGranted, AdOpportunityParams params, Function1 onAdRewarded, Ref.BooleanRef armedThisShow, WildAdInfo adSummary) {
        if (!rewardGranted.element) {
            rewardGranted.element = true;
            // Stored on params before viewReward so the reward analytics carry the summary.
            snapshotForceClose(params, armedThisShow);
            adsAnalytics.viewReward(params, adSummary);
            if (adsDelegate != null)
                adsDelegate.adRewarded(params.getAdOpportunityData());
            if (onAdRewarded != null)
                onAdRewarded.invoke(params.getAdOpportunityData());
        }
    }

    /*
     * Run when the force-close overlay fires: grants the reward for rewarded placements, reports
     * the close and dismisses the ad's activity.
     */
    private void completeShow(AdOpportunityParams params, WildAdInfo adSummary, Ref.BooleanRef rewardGranted, Function1 onAdRewarded, Ref.BooleanRef armedThisShow, Ref.BooleanRef closeAlreadyReported, Function1 onAdClosed) {
        // Only rewarded placements grant on force close. The grant comes before the close, so
        // reward callbacks precede close callbacks.
        if (params.getPlacementAdType() == AdType.REWARDED) {
            grantReward(rewardGranted, params, onAdRewarded, armedThisShow, adSummary);
        }
        reportClose(closeAlreadyReported, params, onAdClosed, armedThisShow, adSummary);
        // Dismiss the ad's activity; best effort, errors are ignored.
        try {
            Activity activity = (Activity) determineFullscreenAdActivity.invoke();
            if (activity != null) activity.finish();
        } catch (Throwable ignored) {
        }
    }

    /*
     * Snapshot the force-close summary onto [params] when this show was armed; null otherwise.
     */
    private void snapshotForceClose(AdOpportunityParams params, Ref.BooleanRef armedThisShow) {
        // When the show was not armed, null overwrites any earlier summary on params.
        ForceCloseSummary summary = null;
        if (armedThisShow.element) {
            ForceCloseController overlay = forceCloseController;
            if (overlay != null) {
                summary = overlay.summary();
            }
        }
        params.setForceClose(summary);
    }
}

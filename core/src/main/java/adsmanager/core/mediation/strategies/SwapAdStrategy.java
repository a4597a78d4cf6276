/*
 * Decides whether a full-screen ad opportunity should be served by the other full-screen ad type
 * (a rewarded ad for an interstitial placement, or the reverse), and shows the chosen ad.
 * evaluateStrategy must run before show: it reads the placement config and the ordered candidates
 * from both cache controllers, drops candidates from blocked networks, and compares revenues
 * against the swap threshold. It stores the outcome, revenue, swap config, blocked network and
 * chosen ad in fields, then copies them into the opportunity params. show plays the stored ad with
 * a listener that forwards its events to analytics, the delegate and the caller's callbacks.
 * Per-show flags make sure reward and close are reported once each, including when the force-close
 * overlay closes the ad.
 */
package adsmanager.core.mediation.strategies;

import adsmanager.core.analytics.AdOpportunityParams;
import adsmanager.core.analytics.IAnalyticsReporter;
import adsmanager.core.api.AdError;
import adsmanager.core.api.AdType;
import adsmanager.core.api.IAdsDelegate;
import adsmanager.core.api.LogLevel;
import adsmanager.core.configuration.AdNetworkBlockMatcher;
import adsmanager.core.configuration.AdStrategyBlocks;
import adsmanager.core.configuration.AdStrategySlot;
import adsmanager.core.configuration.AdSwapConfig;
import adsmanager.core.configuration.IFullScreenPlacementConfig;
import adsmanager.core.configuration.InterstitialPlacementConfig;
import adsmanager.core.configuration.NetworkMatchMode;
import adsmanager.core.configuration.RewardedPlacementConfig;
import adsmanager.core.configuration.SwapThresholdType;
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


import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.collections.ArraysKt;
import kotlin.Unit;

/**
 * Keeps the result of the most recent evaluation in mutable fields, and show, getRevenue and
 * isSuccessfulState all read that latest result.
 */
public final class SwapAdStrategy implements IFullScreenAdStrategy {
    private final WildFullScreenAdCacheController interstitialCacheController;
    private final WildFullScreenAdCacheController rewardedCacheController;
    private final AdStrategy NAME;
    final IAnalyticsReporter adsAnalytics;
    final IAdsDelegate adsDelegate;
    private final Function0 determineFullscreenAdActivity;
    final ForceCloseController forceCloseController;
    /**
     * Volatile so that a config swapped in by onConfigurationChanged is seen by threads that later
     * evaluate or show.
     */
    private volatile WildAdsConfig adsConfig;
    /**
     * Null until the first evaluation, which evaluateStrategy logs as "none".
     */
    private AdStrategyState state;
    private double revenue;
    private AdSwapConfig adSwapConfig;
    /**
     * Assigned only in the PLACEMENT_AD_TYPE_NOT_READY, FALLBACK_TO_ALTERNATIVE and
     * SWAP_THRESHOLD_MET branches; other outcomes leave the value from an earlier evaluation in
     * place.
     */
    private IWildFullScreenAd adToShow;
    /**
     * Both blocked fields are cleared at the start of each evaluation and set only when the
     * outcome is AD_NET_BLACKLISTED.
     */
    private String blockedNetwork;
    private String blockedTerm;

    public SwapAdStrategy(
            WildAdsConfig adsConfig,
            IAnalyticsReporter adsAnalytics,
            WildFullScreenAdCacheController interstitialCacheController,
            WildFullScreenAdCacheController rewardedCacheController,
            IAdsDelegate adsDelegate,
            ForceCloseController forceCloseController,
            Function0 determineFullscreenAdActivity) {

        super();
        this.adsConfig = adsConfig;
        this.adsAnalytics = adsAnalytics;
        this.interstitialCacheController = interstitialCacheController;
        this.rewardedCacheController = rewardedCacheController;
        this.adsDelegate = adsDelegate;
        this.forceCloseController = forceCloseController;
        this.determineFullscreenAdActivity = determineFullscreenAdActivity;
        this.NAME = AdStrategy.SWAP_AD;
    }

    private static Activity returnNullActivity() { return null; }

    /**
     * Supplies the null-returning activity provider used by the masked constructor.
     */
    public static Activity nullActivity() { return returnNullActivity(); }

    /**
     * Entry point handed to the force-close controller: grants the reward if due, reports the
     * close once and finishes the ad activity.
     */
    public static Unit forceClose(AdOpportunityParams params, WildAdInfo adInfo, SwapAdStrategy strategy,
            Ref.BooleanRef rewardGranted, Function1 onAdRewarded, Ref.BooleanRef armedThisShow,
            Ref.BooleanRef closeAlreadyReported, Function1 onAdClosed) {
        return show$setupForceCloseOverlay$lambda$0(params, adInfo, strategy, rewardGranted, onAdRewarded,
                armedThisShow, closeAlreadyReported, onAdClosed);
    }

    public SwapAdStrategy(
            WildAdsConfig adsConfig,
            IAnalyticsReporter adsAnalytics,
            WildFullScreenAdCacheController interstitialCacheController,
            WildFullScreenAdCacheController rewardedCacheController,
            IAdsDelegate adsDelegate,
            ForceCloseController forceCloseController,
            Function0 determineFullscreenAdActivity,
            int mask,
            DefaultConstructorMarker marker) {
        // Bit 32 of mask discards the given force-close controller, so force close is disabled.
        // Bit 64 replaces the activity supplier with one returning null. For example, mask 96
        // applies both.
        this(adsConfig, adsAnalytics, interstitialCacheController, rewardedCacheController,
                adsDelegate, (mask & 32) != 0 ? null : forceCloseController,
                (mask & 64) != 0 ? () -> nullActivity() : determineFullscreenAdActivity);
    }

    /**
     * Returns the blocked term the ad's network matches, or null when none does.
     *
     * <p>The placement's swap blocklist is matched exactly; otherwise the strategy-wide
     * AdStrategyBlocks terms are matched in SUBSTRING mode.
     */
    private String blockedTermFor(WildAdInfo adInfo, AdSwapConfig config) {
        AdNetworkBlockMatcher matcher = AdNetworkBlockMatcher.INSTANCE;
        // An exact match against the placement's own blocklist wins; the strategy-wide terms for
        // the SWAP slot are tried only when it finds nothing.
        String term = matcher.matchedTerm(adInfo, config.getBlockedAdNetworkNames(), NetworkMatchMode.EXACT);
        return term != null ? term : matcher.matchedTerm(adInfo, AdStrategyBlocks.INSTANCE.blockedNetworkTerms(adsConfig.getAdNetworksBlockedFromStrategies(), AdStrategySlot.SWAP), NetworkMatchMode.SUBSTRING);
    }

    private void internalEvaluateStrategy(AdOpportunityParams adOpportunityParams) {
        // Cleared first so that a blacklisted result from an earlier evaluation is not reported
        // again.
        this.blockedNetwork = null;
        this.blockedTerm = null;
        IFullScreenPlacementConfig placementConfig = this.adsConfig.getFullscreenSpecificConfig$core_release(adOpportunityParams.getPlacementId(), adOpportunityParams.getPlacementAdType());
        AdSwapConfig adStrategyConfig = placementConfig.getAdTypeSwapConfig();
        this.adSwapConfig = adStrategyConfig;

        List<IWildFullScreenAd> placementCandidateAds;
        List<IWildFullScreenAd> alternativeCandidateAds;
        boolean enableFallback;

        switch (adOpportunityParams.getPlacementAdType()) {
            case INTERSTITIAL:
                placementCandidateAds = this.interstitialCacheController.getOrderedCandidatesAds();
                alternativeCandidateAds = this.rewardedCacheController.getOrderedCandidatesAds();
                enableFallback = ((InterstitialPlacementConfig) placementConfig).getEnableFallbackToRewarded();
                break;
            case REWARDED:
                placementCandidateAds = this.rewardedCacheController.getOrderedCandidatesAds();
                alternativeCandidateAds = this.interstitialCacheController.getOrderedCandidatesAds();
                enableFallback = ((RewardedPlacementConfig) placementConfig).getEnableFallbackToInterstitial();
                break;
            // Any other ad type returns here, after the blocked fields were cleared and
            // adSwapConfig replaced, leaving state, revenue and adToShow from the previous
            // evaluation.
            default:
                return;
        }

        // The placement's own best candidate is only compared on revenue; it is never shown by
        // this strategy.
        IWildFullScreenAd placementAd = placementCandidateAds.isEmpty() ? null : (IWildFullScreenAd) CollectionsKt.first(placementCandidateAds);

        // With no alternative-type ad cached there is nothing to swap to, so revenue is reported
        // as 0.
        if (alternativeCandidateAds.isEmpty()) {
            this.state = AdStrategyState.ALTERNATIVE_AD_TYPE_NOT_READY;
            this.revenue = 0.0;
            return;
        }

        List<IWildFullScreenAd> eligibleAlternativeAds = getEligibleAdUnitsForSwap$core_release(adStrategyConfig, alternativeCandidateAds);

        // All alternatives were dropped. The first alternative's revenue is still reported, and
        // the loop records the first candidate whose network hits a blocked term. If every
        // candidate simply lacked ad info, blockedNetwork and blockedTerm stay null.
        if (eligibleAlternativeAds.isEmpty()) {
            this.state = AdStrategyState.AD_NET_BLACKLISTED;
            this.revenue = ((IWildFullScreenAd) CollectionsKt.first(alternativeCandidateAds)).getRevenue();
            String hit = null;
            for (IWildFullScreenAd c : alternativeCandidateAds) {
                WildAdInfo ad = c.getAdInfo();
                if (ad == null) continue;
                String term = blockedTermFor(ad, adStrategyConfig);
                if (term != null) {
                    hit = AdNetworkBlockMatcher.INSTANCE.reportedName(ad);
                    this.blockedTerm = term;
                    break;
                }
            }
            this.blockedNetwork = hit;
            return;
        }

        // The first eligible alternative keeps the cache's ordering, so it is the top-ranked
        // unblocked candidate.
        IWildFullScreenAd adToShow = (IWildFullScreenAd) CollectionsKt.first(eligibleAlternativeAds);

        // When the placement type has no ad, the threshold is skipped. An enabled swap takes the
        // alternative as PLACEMENT_AD_TYPE_NOT_READY. Otherwise the per-type fallback flag decides
        // between FALLBACK_TO_ALTERNATIVE and no ad.
        if (placementAd == null) {
            this.revenue = adToShow.getRevenue();
            if (adStrategyConfig.getEnabled()) {
                this.state = AdStrategyState.PLACEMENT_AD_TYPE_NOT_READY;
                this.adToShow = adToShow;
            } else if (enableFallback) {
                this.state = AdStrategyState.FALLBACK_TO_ALTERNATIVE;
                this.adToShow = adToShow;
            } else {
                this.state = AdStrategyState.SWAP_DISABLED_FOR_PLACEMENT;
            }
            return;
        }

        // The fallback flag is consulted only when the placement ad is missing. With a placement
        // ad present and swap disabled, nothing is swapped.
        if (!adStrategyConfig.getEnabled()) {
            this.state = AdStrategyState.SWAP_DISABLED_FOR_PLACEMENT;
            this.revenue = adToShow.getRevenue();
            return;
        }

        boolean shouldSwap = shouldSwapAd$core_release(adStrategyConfig, placementAd.getRevenue(), adToShow.getRevenue());
        if (!shouldSwap) {
            this.state = AdStrategyState.SWAP_THRESHOLD_NOT_MET;
            this.revenue = adToShow.getRevenue();
        } else {
            this.state = AdStrategyState.SWAP_THRESHOLD_MET;
            this.revenue = adToShow.getRevenue();
            this.adToShow = adToShow;
        }
    }

    /**
     * The rewardGranted flag lets the network reward callback, the close path and force close all
     * call this safely: only the first call reports. The force-close summary is stored in params
     * before viewReward, so the reward event carries it.
     */
    static void show$grantReward(Ref.BooleanRef rewardGranted, SwapAdStrategy strategy, AdOpportunityParams params,
            Function1 onAdRewarded, Ref.BooleanRef armedThisShow, WildAdInfo adInfo) {
        if (!rewardGranted.element) {
            rewardGranted.element = true;
            show$snapshotForceClose(params, armedThisShow, strategy);
            strategy.adsAnalytics.viewReward(params, adInfo);
            IAdsDelegate adsDelegate = strategy.adsDelegate;
            if (adsDelegate != null) {
                adsDelegate.adRewarded(params.getAdOpportunityData());
            }
            if (onAdRewarded != null) {
                onAdRewarded.invoke(params.getAdOpportunityData());
            }
        }
    }

    static void show$reportClose(Ref.BooleanRef closeAlreadyReported, AdOpportunityParams params, SwapAdStrategy strategy,
            Function1 onAdClosed, Ref.BooleanRef armedThisShow, Ref.BooleanRef rewardGranted, Function1 onAdRewarded,
            WildAdInfo adInfo) {
        if (!closeAlreadyReported.element) {
            closeAlreadyReported.element = true;
            // Position 1 matches the single ad announced by setTotalAdsToBeShown(1) in show.
            params.setCurrentAdPosition(1);
            show$snapshotForceClose(params, armedThisShow, strategy);
            strategy.adsAnalytics.viewClose(params, adInfo);
            // closeAlreadyReported ensures viewClose, viewOpportunitySuccess and the close
            // callbacks fire once, whether the network or force close triggers them first.
            strategy.adsAnalytics.viewOpportunitySuccess(params);
            // An interstitial shown in place of a rewarded ad still grants the reward on close.
            if (params.getPlacementAdType() == AdType.REWARDED && adInfo.getAdType() == AdType.INTERSTITIAL) {
                // Runs after viewClose, so the reward event follows the close event here. If the
                // network already rewarded, the flag makes this a no-op.
                show$grantReward(rewardGranted, strategy, params, onAdRewarded, armedThisShow, adInfo);
            }
            IAdsDelegate adsDelegate = strategy.adsDelegate;
            if (adsDelegate != null) {
                adsDelegate.adClosed(params.getAdOpportunityData());
            }
            if (onAdClosed != null) {
                onAdClosed.invoke(params.getAdOpportunityData());
            }
            ForceCloseController forceCloseController = strategy.forceCloseController;
            if (forceCloseController != null) {
                // The close has been reported, so the pending force-close timer or overlay is no
                // longer needed.
                forceCloseController.cancel();
            }
        }
    }

    static void show$setupForceCloseOverlay(SwapAdStrategy strategy, AdOpportunityParams params,
            Ref.BooleanRef armedThisShow, Ref.BooleanRef rewardGranted, Function1 onAdRewarded,
            Ref.BooleanRef closeAlreadyReported, Function1 onAdClosed, WildAdInfo adInfo) {
        ForceCloseController forceCloseController = strategy.forceCloseController;
        if (forceCloseController != null) {
            // The config is re-read at display time, so a config swapped in after evaluation
            // applies. Force close is permitted per displayed network.
            IFullScreenPlacementConfig placementConfig = strategy.adsConfig.getFullscreenSpecificConfig$core_release(params.getPlacementId(), params.getPlacementAdType());
            boolean forceCloseAllowed = placementConfig.isForceCloseAllowed(adInfo.getAdNetwork());
            // applyConfig runs even when force close is not allowed, so the controller always
            // holds this show's settings.
            forceCloseController.applyConfig(forceCloseAllowed, placementConfig.getForceCloseDelaySeconds());
            if (forceCloseAllowed) {
                // Marks that a summary exists for this show; show$snapshotForceClose attaches one
                // only when this is set.
                armedThisShow.element = true;
                forceCloseController.arm(strategy.determineFullscreenAdActivity,
                        () -> forceClose(params, adInfo, strategy, rewardGranted, onAdRewarded, armedThisShow,
                                closeAlreadyReported, onAdClosed));
            }
        }
    }

    private static Unit show$setupForceCloseOverlay$lambda$0(AdOpportunityParams params, WildAdInfo adInfo,
            SwapAdStrategy strategy, Ref.BooleanRef rewardGranted, Function1 onAdRewarded, Ref.BooleanRef armedThisShow,
            Ref.BooleanRef closeAlreadyReported, Function1 onAdClosed) {
        // A forced close on a rewarded placement grants the reward first, whatever ad type was
        // shown. reportClose then skips its own grant because the flag is already set.
        if (params.getPlacementAdType() == AdType.REWARDED) {
            show$grantReward(rewardGranted, strategy, params, onAdRewarded, armedThisShow, adInfo);
        }
        show$reportClose(closeAlreadyReported, params, strategy, onAdClosed, armedThisShow, rewardGranted, onAdRewarded, adInfo);
        // Closing the ad activity is best effort.
        try {
            Activity activity = (Activity) strategy.determineFullscreenAdActivity.invoke();
            if (activity != null) {
                activity.finish();
            }
        } catch (Throwable e) {
        }
        return Unit.INSTANCE;
    }

    private static void show$snapshotForceClose(AdOpportunityParams params, Ref.BooleanRef armedThisShow, SwapAdStrategy strategy) {
        // Params are always overwritten: with the controller's summary when force close was armed
        // this show, otherwise with null.
        ForceCloseSummary summary = null;
        if (armedThisShow.element) {
            ForceCloseController forceCloseController = strategy.forceCloseController;
            if (forceCloseController != null) {
                summary = forceCloseController.summary();
            }
        }
        params.setForceClose(summary);
    }

    @Override
    public void evaluateStrategy(AdOpportunityParams adOpportunityParams) {
        // Evaluation result is logged and then pushed into the params, so callers read the swap
        // outcome from params as well as from this strategy.
        internalEvaluateStrategy(adOpportunityParams);
        LogLevel logLevel = LogLevel.DEBUG;
        AdType placementAdType = adOpportunityParams.getPlacementAdType();
        Object outcome = this.state;
        if (outcome == null) {
            outcome = "none";
        }

        WildLogger.INSTANCE.log("[Show] swap decided placement_ad_type=" + placementAdType + " outcome=" + outcome, logLevel);
        adOpportunityParams.insertSwapInfo(this.state, this.revenue, this.adSwapConfig, this.blockedNetwork, this.blockedTerm);
    }

    /**
     * Filter out all the blackListed ad networks.
     */
    public final List<IWildFullScreenAd> getEligibleAdUnitsForSwap$core_release(AdSwapConfig adSwapConfig, List<? extends IWildFullScreenAd> list) {
        // Keeps candidate order and returns a new list. Candidates without ad info are dropped, as
        // are those matching either blocklist through blockedTermFor.
        Iterable<? extends IWildFullScreenAd> candidates = list;
        Collection<IWildFullScreenAd> eligibleAds = new ArrayList<>();
        Iterator<? extends IWildFullScreenAd> iterator = candidates.iterator();

        while (iterator.hasNext()) {
            IWildFullScreenAd candidate = iterator.next();
            WildAdInfo ai = candidate.getAdInfo();
            if (ai != null && blockedTermFor(ai, adSwapConfig) == null) {
                eligibleAds.add(candidate);
            }
        }

        return (List<IWildFullScreenAd>) eligibleAds;
    }

    @Override
    public AdStrategy getNAME() {
        return this.NAME;
    }

    @Override
    public double getRevenue() {
        return this.revenue;
    }

    @Override
    public boolean isSuccessfulState() {
        // Only these three outcomes set adToShow, so only they count as success. A null state is
        // never successful.
        return CollectionsKt.contains((Iterable) ArraysKt.asList(new AdStrategyState[]{
                AdStrategyState.SWAP_THRESHOLD_MET,
                AdStrategyState.PLACEMENT_AD_TYPE_NOT_READY,
                AdStrategyState.FALLBACK_TO_ALTERNATIVE}), this.state);
    }

    @Override
    public void onConfigurationChanged(WildAdsConfig adsConfig) {
        // Replaces the config for later evaluations and for force-close setup at display time; it
        // does not re-run evaluation.
        this.adsConfig = adsConfig;
    }

    /**
     * Decides whether the alternative ad's revenue clears the configured swap threshold.
     */
    public final boolean shouldSwapAd$core_release(AdSwapConfig adSwapConfig, double placementAdRevenue, double alternativeAdRevenue) {
        // Both thresholds raise the placement revenue: the fixed one by adding the fixed value,
        // the percentage one by scaling with (1 + value). Example: placement revenue 2.0, fixed
        // 0.5 and percentage 0.1 give 2.5 and 2.2. An alternative at 2.3 swaps under PERCENTAGE
        // but not under FIXED or PERCENTAGE_AND_FIXED. The comparisons are strict, so a revenue
        // equal to the threshold does not swap.
        double absoluteThreshold = adSwapConfig.getFixedThresholdValue() + placementAdRevenue;
        double percentageThreshold = (adSwapConfig.getPercentageThresholdValue() + 1) * placementAdRevenue;

        switch (adSwapConfig.getThresholdType()) {
            case PERCENTAGE:
                return alternativeAdRevenue > percentageThreshold;
            case FIXED:
                return alternativeAdRevenue > absoluteThreshold;
            case PERCENTAGE_AND_FIXED:
                return alternativeAdRevenue > percentageThreshold && alternativeAdRevenue > absoluteThreshold;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    @Override
    public void show(Function0 activityProvider, AdOpportunityParams adOpportunityParams, Function1 onAdRewarded, Function1 onAdClosed, Function2 onAdDisplayed) {
        // Uses the ad stored by the last evaluateStrategy call; its ad info is passed to the
        // view-attempt analytics when present.
        IWildFullScreenAd currentAd = this.adToShow;

        this.adsAnalytics.viewAttempt(adOpportunityParams.getAdsViewParams(currentAd != null ? currentAd.getAdInfo() : null));
        adOpportunityParams.setTotalAdsToBeShown(1);

        final AdOpportunityParams params = adOpportunityParams;
        // New flags for every show, shared by the listener and the force-close lambda. Events from
        // one show therefore cannot suppress those of another.
        final Ref.BooleanRef rewardGranted = new Ref.BooleanRef();
        final Ref.BooleanRef closeAlreadyReported = new Ref.BooleanRef();
        final Ref.BooleanRef armedThisShow = new Ref.BooleanRef();

        IWildFullScreenAdListener listener = new IWildFullScreenAdListener() {
            @Override
            public void onAdLoaded(WildAdInfo ad) {
            }

            @Override
            public void onAdImpressionPaid(WildAdInfo ad) {
                // Paid impressions report viewStart. Non-premium displays also report viewStart
                // from onAdDisplayed.
                adsAnalytics.viewStart(params, ad);
            }

            @Override
            public void onAdDisplayed(WildAdInfo ad, boolean isPremium) {
                // Premium displays report viewDisplay; all others report viewStart.
                params.recordAdImpression(ad);
                if (isPremium) {
                    adsAnalytics.viewDisplay(params, ad);
                } else {
                    adsAnalytics.viewStart(params, ad);
                }

                if (adsDelegate != null) {
                    adsDelegate.adDisplayed(params.getAdOpportunityData());
                    adsDelegate.adImpression(ad, params.getPlacementId());
                }

                // A null error tells the caller the ad was displayed. onAdDisplayFailed passes the
                // real error through the same callback.
                onAdDisplayed.invoke(null, params);
                // The force-close overlay is armed only after a successful display, so a failed
                // show never arms it.
                show$setupForceCloseOverlay(SwapAdStrategy.this, params, armedThisShow, rewardGranted, onAdRewarded, closeAlreadyReported, onAdClosed, ad);
            }

            @Override
            public void onAdDisplayFailed(AdError adError, WildAdInfo adInfo) {
                // Cancels any force close left armed before the display failed.
                if (forceCloseController != null) {
                    forceCloseController.cancel();
                }

                adsAnalytics.viewFail(adError, params, adInfo);
                onAdDisplayed.invoke(adError, params);
            }

            @Override
            public void onAdClicked(WildAdInfo ad) {
                adsAnalytics.viewClick(params, ad);
                if (adsDelegate != null) {
                    adsDelegate.adClicked(params.getAdOpportunityData());
                }
            }

            @Override
            public void onAdClosed(WildAdInfo ad) {
                show$reportClose(closeAlreadyReported, params, SwapAdStrategy.this, onAdClosed, armedThisShow, rewardGranted, onAdRewarded, ad);
            }

            @Override
            public void onAdRewarded(WildAdInfo ad) {
                // Network rewards count only on rewarded placements. A rewarded ad shown for an
                // interstitial placement grants nothing.
                if (params.getPlacementAdType() == AdType.REWARDED) {
                    show$grantReward(rewardGranted, SwapAdStrategy.this, params, onAdRewarded, armedThisShow, ad);
                }
            }

            @Override
            public void onExpiredAdReloaded(ExpiredAdReload expiredAdReload) {
                IWildFullScreenAdListener.super.onExpiredAdReloaded(expiredAdReload);
            }
        };

        IWildFullScreenAd adToShow = this.adToShow;
        // The activity comes from the caller's activityProvider. determineFullscreenAdActivity is
        // used only by force close.
        adToShow.show(listener, params.getPlacementId(), (Activity) activityProvider.invoke());
    }
}

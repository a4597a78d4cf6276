/*
 * Decides whether a placement should show a chain of several cached full-screen ads back to back
 * instead of one, and then plays that chain one ad at a time behind an underlay. evaluateStrategy
 * must run before show: it picks the candidate ads, compares their combined revenue with the
 * placement's first cached ad, and stores the outcome, chain revenue, ads to play and the
 * placement's BackToBackConfig in fields that show and the ad listener read later. During
 * playback, each close advances the opportunity's ad position and starts the next ad until the
 * configured amount is reached. An optional force-close controller can end the whole chain early,
 * and a one-shot flag then silences the listener's late callbacks.
 */
package adsmanager.core.mediation.strategies;

import adsmanager.core.analytics.AdOpportunityParams;
import adsmanager.core.analytics.IAnalyticsReporter;
import adsmanager.core.api.AdError;
import adsmanager.core.api.AdNetwork;
import adsmanager.core.api.AdType;
import adsmanager.core.api.IAdsDelegate;
import adsmanager.core.api.LogLevel;
import adsmanager.core.configuration.AdNetworkBlockMatcher;
import adsmanager.core.configuration.AdStrategyBlocks;
import adsmanager.core.configuration.AdStrategySlot;
import adsmanager.core.configuration.BackToBackConfig;
import adsmanager.core.configuration.IFullScreenPlacementConfig;
import adsmanager.core.configuration.NetworkMatchMode;
import adsmanager.core.configuration.WildAdsConfig;
import adsmanager.core.mediation.AdUnderlayController;
import adsmanager.core.mediation.ExpiredAdReload;
import adsmanager.core.mediation.IAdUnderlayController;
import adsmanager.core.mediation.IWildFullScreenAd;
import adsmanager.core.mediation.IWildFullScreenAdListener;
import adsmanager.core.mediation.WildAdInfo;
import adsmanager.core.mediation.WildFullScreenAdCacheController;
import adsmanager.core.mediation.forceclose.ForceCloseController;
import adsmanager.core.utils.WildLogger;

import android.app.Activity;
import android.content.Context;


import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.collections.ArraysKt;
import kotlin.Unit;

public final class BackToBackAdStrategy implements IFullScreenAdStrategy {

    /**
     * Fixed identity that getNAME reports for this strategy.
     */
    private final AdStrategy NAME = AdStrategy.BACK_TO_BACK_ADS;
    /**
     * Outcome of the last evaluation; it stays null until an evaluation reaches a decision.
     */
    private AdStrategyState state;

    /**
     * Summed revenue of the chain chosen by the last evaluation, for every outcome including the
     * failing ones.
     */
    private double revenue;
    /**
     * Ads that show plays, indexed by the opportunity's current ad position; assigned only when
     * the outcome is THRESHOLD_MET or PLACEMENT_AD_TYPE_NOT_READY.
     */
    private List<? extends IWildFullScreenAd> adsToShow;

    private final Context context;
    /**
     * Volatile so that a replacement from onConfigurationChanged is seen by the next evaluation
     * without locking.
     */
    private volatile WildAdsConfig adsConfig;
    private final IAnalyticsReporter adsAnalytics;
    private final IAdsDelegate adsDelegate;
    private final WildFullScreenAdCacheController interstitialCacheController;
    private final WildFullScreenAdCacheController rewardedCacheController;
    private final IAdUnderlayController underlayController;
    private final ForceCloseController forceCloseController;
    /**
     * Supplies the activity currently presenting the full-screen ad; the force-close controller
     * uses it, and forceCloseSequence finishes it.
     */
    private final Function0 determineFullscreenAdActivity;

    /**
     * Config cached by the last evaluation; show and setupForceClose use this copy and never look
     * the config up again.
     */
    private BackToBackConfig backToBackConfig;

    /** memo of the most recent evaluation's block; null if nothing was network-blocked */
    private String blockedNetwork;
    /**
     * Set only together with blockedNetwork, and cleared at the start of each evaluation.
     */
    private String blockedTerm;

    @Override
    public AdStrategy getNAME() {
        return NAME;
    }

    /**
     * With a mask of 0x180, the given underlay controller is kept, the force-close controller
     * becomes null and the activity supplier becomes nullActivity. The marker argument is never
     * read.
     */
    public BackToBackAdStrategy(
            Context context,
            WildAdsConfig adsConfig,
            IAnalyticsReporter adsAnalytics,
            WildFullScreenAdCacheController interstitialCacheController,
            WildFullScreenAdCacheController rewardedCacheController,
            IAdsDelegate adsDelegate,
            IAdUnderlayController underlayController,
            ForceCloseController forceCloseController,
            Function0 determineFullscreenAdActivity,
            int defaultsMask,
            DefaultConstructorMarker marker) {
        // bits of defaultsMask select the default for the matching trailing argument
        this(
                context,
                adsConfig,
                adsAnalytics,
                interstitialCacheController,
                rewardedCacheController,
                adsDelegate,
                (defaultsMask & 0x40) != 0 ? new AdUnderlayController() : underlayController,
                (defaultsMask & 0x80) != 0 ? null : forceCloseController,
                (defaultsMask & 0x100) != 0 ? BackToBackAdStrategy::nullActivity : determineFullscreenAdActivity
        );
    }

    /**
     * Stores the collaborators only; no evaluation happens here, so state, adsToShow and
     * backToBackConfig start out null.
     */
    public BackToBackAdStrategy(
            Context context,
            WildAdsConfig adsConfig,
            IAnalyticsReporter adsAnalytics,
            WildFullScreenAdCacheController interstitialCacheController,
            WildFullScreenAdCacheController rewardedCacheController,
            IAdsDelegate adsDelegate,
            IAdUnderlayController underlayController,
            ForceCloseController forceCloseController,
            Function0 determineFullscreenAdActivity) {
        this.context = context;
        this.adsConfig = adsConfig;
        this.adsAnalytics = adsAnalytics;
        this.interstitialCacheController = interstitialCacheController;
        this.rewardedCacheController = rewardedCacheController;
        this.adsDelegate = adsDelegate;
        this.underlayController = underlayController;
        this.forceCloseController = forceCloseController;
        this.determineFullscreenAdActivity = determineFullscreenAdActivity;
    }

    @Override
    public boolean isSuccessfulState() {
        // Exactly the two outcomes that also assign adsToShow count as success; a null state
        // counts as failure.
        return CollectionsKt.contains(
                (Iterable) CollectionsKt.listOf(new AdStrategyState[]{
                        AdStrategyState.BACK_TO_BACK_THRESHOLD_MET,
                        AdStrategyState.PLACEMENT_AD_TYPE_NOT_READY
                }),
                state
        );
    }

    @Override
    public double getRevenue() {
        return revenue;
    }

    @Override
    public void onConfigurationChanged(WildAdsConfig adsConfig) {
        // Takes effect from the next evaluation on; the backToBackConfig already cached for show
        // is left unchanged.
        this.adsConfig = adsConfig;
    }

    @Override
    public void evaluateStrategy(AdOpportunityParams opportunityParams) {
        // The outcome fields must be filled before they are logged and copied into the opportunity
        // below.
        internalEvaluateStrategy(opportunityParams);
        WildLogger.INSTANCE.log("[Show] back-to-back decided placement_ad_type=" + opportunityParams.getPlacementAdType()
                + " outcome=" + (state == null ? "none" : state), LogLevel.DEBUG);
        // The blocked network and term are non-null only when this evaluation ended in
        // AD_NET_BLACKLISTED and an offending ad was found.
        opportunityParams.insertBackToBackInfo(state, revenue, backToBackConfig, blockedNetwork, blockedTerm);
    }

    private void internalEvaluateStrategy(AdOpportunityParams opportunityParams) {
        // Cleared first so that a block found by an earlier evaluation is not reported again.
        blockedNetwork = null;
        blockedTerm = null;
        // A local snapshot keeps the placement lookup on one config even if onConfigurationChanged
        // runs meanwhile.
        WildAdsConfig adsConfig = this.adsConfig;
        IFullScreenPlacementConfig fullscreenAdConfig = adsConfig.getFullscreenSpecificConfig$core_release(
                opportunityParams.getPlacementId(),
                opportunityParams.getPlacementAdType()
        );
        BackToBackConfig backToBackConfig = fullscreenAdConfig.getBackToBackConfig();
        this.backToBackConfig = backToBackConfig;

        List<IWildFullScreenAd> mainList;
        List<IWildFullScreenAd> alternativeList;

        switch (opportunityParams.getPlacementAdType()) {
            // For interstitials, the chain and the single ad it is compared against come from the
            // same cache, so the first cached interstitial is also the head of the chain.
            case INTERSTITIAL:
                mainList = interstitialCacheController.getOrderedCandidatesAds();
                alternativeList = mainList;
                break;
            // A rewarded placement compares its best rewarded ad against a chain built from
            // interstitials.
            case REWARDED:
                mainList = rewardedCacheController.getOrderedCandidatesAds();
                alternativeList = interstitialCacheController.getOrderedCandidatesAds();
                break;
            // Other ad types leave state, revenue and adsToShow as the previous evaluation left
            // them.
            default:
                return;
        }

        IWildFullScreenAd adToBeCheckedAgainst;
        // The cache returns its candidates in order, so the first one is taken as the single ad
        // the chain must beat.
        if (mainList.isEmpty()) {
            adToBeCheckedAgainst = null;
        } else {
            adToBeCheckedAgainst = (IWildFullScreenAd) CollectionsKt.first(mainList);
        }

        // Filtering keeps cache order, and the chain is then cut to adsAmount entries, so the
        // chain holds the first allowed ads.
        List<IWildFullScreenAd> candidateList = getEligibleAdUnitsForBackToBack$core_release(backToBackConfig, alternativeList);
        List<IWildFullScreenAd> eligibleAdsUnits = CollectionsKt.take(candidateList, backToBackConfig.getAdsAmount());

        // Computed before any outcome is chosen so that each outcome below reports the revenue the
        // chain would have earned.
        double revenue = calculateTotalRevenue(eligibleAdsUnits);

        if (!backToBackConfig.getEnabled()) {
            state = AdStrategyState.BACK_TO_BACK_DISABLED_FOR_PLACEMENT;
            this.revenue = revenue;
            return;
        }

        // This counts the raw cached ads before any filtering, so a short cache is reported as
        // such rather than as a block.
        if (alternativeList.size() < backToBackConfig.getAdsAmount()) {
            state = AdStrategyState.BACK_TO_BACK_NOT_ENOUGH_CACHED_ADS;
            this.revenue = revenue;
            return;
        }

        // With adsAmount 2 and three cached ads, one blocked ad still leaves two candidates and
        // passes this check; two blocked ads leave one candidate and end here.
        if (candidateList.size() < backToBackConfig.getAdsAmount()) {
            state = AdStrategyState.AD_NET_BLACKLISTED;
            this.revenue = revenue;

            // find the first offending network; surface it as the reported display name plus the blocked term that matched
            List<WildAdInfo> alternativeInfos = new ArrayList<>();
            // Ads with no ad info are left out here, just as they are left out of the candidate
            // list.
            for (IWildFullScreenAd ad : alternativeList) {
                WildAdInfo adInfo = ad.getAdInfo();
                if (adInfo != null) {
                    alternativeInfos.add(adInfo);
                }
            }
            // Reports only the first ad in cache order that has a blocked term, even when several
            // ads are blocked.
            for (WildAdInfo offendingInfo : alternativeInfos) {
                String offendingTerm = blockedTermFor(offendingInfo, backToBackConfig);
                if (offendingTerm != null) {
                    blockedNetwork = AdNetworkBlockMatcher.INSTANCE.reportedName(offendingInfo);
                    blockedTerm = offendingTerm;
                    break;
                }
            }
            return;
        }

        // Nothing of this type is cached to compare against, so the chain is accepted without a
        // revenue test.
        if (adToBeCheckedAgainst == null) {
            state = AdStrategyState.PLACEMENT_AD_TYPE_NOT_READY;
            this.revenue = revenue;
            adsToShow = eligibleAdsUnits;
            return;
        }

        // The comparison uses the first cached ad's own revenue against the summed revenue of the
        // chain.
        if (shouldBackToBack$core_release(backToBackConfig, adToBeCheckedAgainst.getRevenue(), revenue)) {
            state = AdStrategyState.BACK_TO_BACK_THRESHOLD_MET;
            this.revenue = revenue;
            adsToShow = eligibleAdsUnits;
            return;
        }

        // adsToShow keeps whatever a previous evaluation stored; isSuccessfulState is false for
        // this outcome.
        state = AdStrategyState.BACK_TO_BACK_THRESHOLD_NOT_MET;
        this.revenue = revenue;
    }

    // Exact match against the placement's blocked names first, then substring match against the strategy-wide blocks.
    private String blockedTermFor(WildAdInfo adInfo, BackToBackConfig backToBackConfig) {
        AdNetworkBlockMatcher matcher = AdNetworkBlockMatcher.INSTANCE;
        String term = matcher.matchedTerm(adInfo, backToBackConfig.getBlockedAdNetworkNames(), NetworkMatchMode.EXACT);
        if (term == null) {
            // The strategy-wide list is read from the adsConfig field as it is at the moment of
            // the call.
            return matcher.matchedTerm(
                    adInfo,
                    AdStrategyBlocks.INSTANCE.blockedNetworkTerms(
                            adsConfig.getAdNetworksBlockedFromStrategies(),
                            AdStrategySlot.BACK_TO_BACK
                    ),
                    NetworkMatchMode.SUBSTRING
            );
        }
        return term;
    }

    /**
     * Returns 0.0 for an empty list.
     */
    private double calculateTotalRevenue(List<? extends IWildFullScreenAd> eligibleAdsUnits) {
        double revenue = 0.0;
        for (IWildFullScreenAd adsUnit : eligibleAdsUnits) {
            revenue += adsUnit.getRevenue();
        }
        return revenue;
    }

    /**
     * Keeps the input order. An ad without ad info is never eligible, because no block can be
     * checked for it.
     */
    public final List<IWildFullScreenAd> getEligibleAdUnitsForBackToBack$core_release(
            BackToBackConfig backToBackConfig,
            List<? extends IWildFullScreenAd> adsUnits
    ) {
        List<IWildFullScreenAd> eligibleAdsUnits = new ArrayList<>();
        for (IWildFullScreenAd adsUnit : adsUnits) {
            WildAdInfo adsUnitInfo = adsUnit.getAdInfo();
            if (adsUnitInfo != null && blockedTermFor(adsUnitInfo, backToBackConfig) == null) {
                eligibleAdsUnits.add(adsUnit);
            }
        }
        return eligibleAdsUnits;
    }

    private void showCurrentAd(
            Function0 determinePresentingActivity,
            final AdOpportunityParams adOpportunity,
            Function1 onAdRewarded,
            Function1 onAdClosed,
            Function2 onAdDisplayed,
            final BackToBackConfig backToBackConfig) {
        // Runs before the current ad is looked up and before the view attempt is reported, for
        // every ad in the chain.
        adOpportunity.awaitNextAdImpression();
        // The current position is the index into adsToShow; position 0 is the first ad of the
        // chain.
        IWildFullScreenAd currentAd = adsToShow != null ? adsToShow.get(adOpportunity.getCurrentAdPosition()) : null;
        adsAnalytics.viewAttempt(
                adOpportunity.getAdsViewParams(
                        currentAd != null ? currentAd.getAdInfo() : null
                )
        );

        final BackToBackAdStrategy backToBackAdStrategy = BackToBackAdStrategy.this;
        IWildFullScreenAdListener wildFullscreenCallback = new IWildFullScreenAdListener() {
            @Override
            public void onExpiredAdReloaded(ExpiredAdReload expiredAdReload) {
                // Defers to the interface's default handling; no chain bookkeeping happens for
                // reloads.
                IWildFullScreenAdListener.super.onExpiredAdReloaded(expiredAdReload);
            }

            @Override
            public void onAdClicked(WildAdInfo adInfo) {
                adsAnalytics.viewClick(adOpportunity, adInfo);
                if (adsDelegate != null) {
                    adsDelegate.adClicked(adOpportunity.getAdOpportunityData());
                }
            }

            // A failure on the first ad reports the error through onAdDisplayed; a failure on a
            // later ad ends the chain as a success, because at least one ad was already shown.
            @Override
            public void onAdDisplayFailed(AdError error, WildAdInfo nextAdInfo) {
                // If force-close already terminated the chain, ignore any late display failure;
                // forceCloseSequence already closed out the opportunity.
                if (backToBackAdStrategy.isForceCloseTerminated()) {
                    return;
                }
                // The underlay is closed and its countdown restarted here, just as when the chain
                // ends normally.
                backToBackAdStrategy.cancelForceClose();
                adsAnalytics.viewFail(error, adOpportunity, nextAdInfo);
                underlayController.close();
                underlayController.startCountdown();

                if (adOpportunity.getCurrentAdPosition() == 0) {
                    onAdDisplayed.invoke(error, adOpportunity);
                } else {
                    adsAnalytics.viewOpportunitySuccess(adOpportunity);
                    if (adOpportunity.getPlacementAdType() == AdType.REWARDED) {
                        // The reward for a rewarded placement is granted here, at the end of the
                        // chain, instead of when an ad reports it.
                        backToBackAdStrategy.snapshotForceClose(adOpportunity);
                        adsAnalytics.viewReward(adOpportunity, nextAdInfo);
                        if (adsDelegate != null) {
                            adsDelegate.adRewarded(adOpportunity.getAdOpportunityData());
                        }
                        if (onAdRewarded != null) {
                            onAdRewarded.invoke(adOpportunity.getAdOpportunityData());
                        }
                    }
                    if (adsDelegate != null) {
                        adsDelegate.adClosed(adOpportunity.getAdOpportunityData());
                    }
                    if (onAdClosed != null) {
                        onAdClosed.invoke(adOpportunity.getAdOpportunityData());
                    }
                }
            }

            @Override
            public void onAdDisplayed(WildAdInfo adInfo, boolean mustBeGrantedAsImpression) {
                if (backToBackAdStrategy.isForceCloseTerminated()) {
                    return;
                }

                adOpportunity.recordAdImpression(adInfo);
                if (mustBeGrantedAsImpression) {
                    adsAnalytics.viewDisplay(adOpportunity, adInfo);
                } else {
                    adsAnalytics.viewStart(adOpportunity, adInfo);
                }
                if (adsDelegate != null) {
                    adsDelegate.adImpression(adInfo, adOpportunity.getPlacementId());
                }

                // Only the first ad signals the display to the caller and arms force-close, so
                // force-close is set up once per chain.
                if (adOpportunity.getCurrentAdPosition() == 0) {
                    if (adsDelegate != null) {
                        adsDelegate.adDisplayed(adOpportunity.getAdOpportunityData());
                    }
                    onAdDisplayed.invoke(null, adOpportunity);
                    backToBackAdStrategy.setupForceClose(adInfo, adOpportunity, onAdRewarded, onAdClosed);
                }

                // Position 1 is the second ad of the chain; the underlay fallback for its start is
                // scheduled once it appears.
                if (adOpportunity.getCurrentAdPosition() == 1) {
                    underlayController.scheduleSecondAdStartFallback();
                }
            }

            @Override
            public void onAdImpressionPaid(WildAdInfo adInfo) {
                if (backToBackAdStrategy.isForceCloseTerminated()) {
                    return;
                }
                adsAnalytics.viewStart(adOpportunity, adInfo);
            }

            // Individual ad rewards are ignored; the reward for the chain is granted only when the
            // chain ends.
            @Override
            public void onAdRewarded(WildAdInfo adInfo) {
            }

            @Override
            public void onAdClosed(final WildAdInfo adInfo) {
                if (backToBackAdStrategy.isForceCloseTerminated()) {
                    return;
                }
                // The position moves forward before the snapshot and the close report, so both see
                // the count of ads already closed.
                adOpportunity.setCurrentAdPosition(adOpportunity.getCurrentAdPosition() + 1);
                backToBackAdStrategy.snapshotForceClose(adOpportunity);
                adsAnalytics.viewClose(adOpportunity, adInfo);

                // With adsAmount 3, the closes at positions 1 and 2 start the next ad, and the
                // close that brings the position to 3 ends the chain.
                if (adOpportunity.getCurrentAdPosition() != backToBackConfig.getAdsAmount()) {
                    if (adOpportunity.getCurrentAdPosition() == 1) {
                        // Between the first and second ad, the underlay gets a fallback for the
                        // end of the first ad before the next show starts.
                        underlayController.scheduleFirstAdEndFallback();
                        showCurrentAd(determinePresentingActivity, adOpportunity, onAdRewarded, onAdClosed, onAdDisplayed, backToBackConfig);
                    } else {
                        showCurrentAd(determinePresentingActivity, adOpportunity, onAdRewarded, onAdClosed, onAdDisplayed, backToBackConfig);
                    }
                    return;
                }
                // The chain is complete, so a pending force-close must not fire after the normal
                // close is reported.
                backToBackAdStrategy.cancelForceClose();
                underlayController.close();
                underlayController.startCountdown();

                adsAnalytics.viewOpportunitySuccess(adOpportunity);
                if (adOpportunity.getPlacementAdType() == AdType.REWARDED) {
                    backToBackAdStrategy.snapshotForceClose(adOpportunity);
                    adsAnalytics.viewReward(adOpportunity, adInfo);

                    if (adsDelegate != null) {
                        adsDelegate.adRewarded(adOpportunity.getAdOpportunityData());
                    }
                    if (onAdRewarded != null) {
                        onAdRewarded.invoke(adOpportunity.getAdOpportunityData());
                    }
                }

                if (adsDelegate != null) {
                    adsDelegate.adClosed(adOpportunity.getAdOpportunityData());
                }
                if (onAdClosed != null) {
                    onAdClosed.invoke(adOpportunity.getAdOpportunityData());
                }
            }

            @Override
            public void onAdLoaded(WildAdInfo adInfo) {
            }
        };

        // The same listener object handles every callback of this ad; the next ad gets a fresh
        // listener from the next call.
        adsToShow.get(adOpportunity.getCurrentAdPosition())
                .show(
                        wildFullscreenCallback,
                        adOpportunity.getPlacementId(),
                        (Activity) determinePresentingActivity.invoke()
                );
    }

    @Override
    public void show(
            Function0 determinePresentingActivity,
            final AdOpportunityParams adOpportunity,
            Function1 onAdRewarded,
            Function1 onAdClosed,
            Function2 onAdDisplayed) {
        // Uses the config cached by the last evaluation, so evaluateStrategy must have run first
        // for this placement.
        final BackToBackConfig backToBackConfig = this.backToBackConfig;
        adOpportunity.setTotalAdsToBeShown(backToBackConfig.getAdsAmount());

        // Both force-close flags are reset for each new chain; otherwise a terminated earlier
        // chain would make the listener ignore this one.
        forceCloseTerminated = false;
        forceCloseArmedThisChain = false;
        // The underlay is given the skip delay, a callback that starts the chain at the
        // opportunity's current position, and a callback that reports an underlay skip to
        // analytics.
        underlayController.open(
                context,
                backToBackConfig.getSecondsToSkip(),
                () -> {
                    showCurrentAd(
                            determinePresentingActivity,
                            adOpportunity,
                            onAdRewarded,
                            onAdClosed,
                            onAdDisplayed,
                            backToBackConfig
                    );
                    return Unit.INSTANCE;
                },
                () -> {
                    adsAnalytics.adUnderlaySkipped(adOpportunity);
                    return Unit.INSTANCE;
                }
        );
    }

    // Arms force-close for the chain when every ad about to be shown allows it.
    public final void setupForceClose(
            WildAdInfo adInfo,
            AdOpportunityParams adOpportunity,
            Function1 onAdRewarded,
            Function1 onAdClosed
    ) {
        // Without a controller or a cached config there is nothing to arm, and
        // forceCloseArmedThisChain stays false.
        if (forceCloseController == null) {
            return;
        }
        BackToBackConfig cfg = backToBackConfig;
        if (cfg == null) {
            return;
        }
        boolean allowed = isForceCloseAllowedForChain(cfg, adOpportunity);
        // The config is applied even when force-close is not allowed, so the controller learns
        // that it is disabled for this chain.
        forceCloseController.applyConfig(allowed, cfg.getForceCloseDelaySeconds());
        if (!allowed) {
            return;
        }
        // This flag is set before arming, so every later snapshot includes the controller's
        // summary.
        forceCloseArmedThisChain = true;
        forceCloseController.arm(
                determineFullscreenAdActivity,
                () -> {
                    // adInfo is the first ad's info; forceCloseSequence reports it however far the
                    // chain has gone.
                    forceCloseSequence(adInfo, adOpportunity, onAdRewarded, onAdClosed);
                    return Unit.INSTANCE;
                }
        );
    }

    // True when the chain's ads are non-empty and the network of each one allows force-close.
    private boolean isForceCloseAllowedForChain(BackToBackConfig cfg, AdOpportunityParams adOpportunity) {
        // Reads the current config field, which can be newer than the one cached when the chain
        // was evaluated.
        IFullScreenPlacementConfig fullscreenAdConfig = adsConfig.getFullscreenSpecificConfig$core_release(
                adOpportunity.getPlacementId(),
                adOpportunity.getPlacementAdType()
        );
        List<? extends IWildFullScreenAd> adsToShow = this.adsToShow;
        // Only the first adsAmount ads of the chain are checked; a null or empty adsToShow
        // disallows force-close.
        List<? extends IWildFullScreenAd> firstN = CollectionsKt.take(
                (Iterable) (adsToShow != null ? adsToShow : CollectionsKt.emptyList()),
                cfg.getAdsAmount()
        );
        if (firstN.isEmpty()) {
            return false;
        }

        for (Object element : firstN) {
            IWildFullScreenAd unit = (IWildFullScreenAd) (Object) element;
            WildAdInfo info = unit.getAdInfo();
            AdNetwork network = info == null ? null : info.getAdNetwork();
            // An ad whose network is unknown is checked as AdNetwork.UNKNOWN, so that value's
            // setting decides for it.
            if (!fullscreenAdConfig.isForceCloseAllowed(network != null ? network : AdNetwork.UNKNOWN)) {
                return false;
            }
        }
        return true;
    }

    // True when the chain threshold is met under the configured rule.
    public final boolean shouldBackToBack$core_release(BackToBackConfig config, double firstAdRevenue, double combinedRevenue) {
        // With first-ad revenue 1.0, a fixed value of 0.2 and a percentage value of 0.5, the
        // thresholds are 1.2 and 1.5; a combined revenue of 1.4 passes FIXED but fails PERCENTAGE
        // and PERCENTAGE_AND_FIXED.
        double fixedThreshold = config.getFixedThresholdValue() + firstAdRevenue;
        double percentageThreshold = (config.getPercentageThresholdValue() + 1.0) * firstAdRevenue;

        switch (config.getThresholdType()) {
            case PERCENTAGE:
                // Every comparison is strict, so a chain revenue exactly equal to the threshold
                // does not pass.
                return combinedRevenue > percentageThreshold;
            case FIXED:
                return combinedRevenue > fixedThreshold;
            case PERCENTAGE_AND_FIXED:
                return combinedRevenue > percentageThreshold && combinedRevenue > fixedThreshold;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    // One-shot gate so forceCloseSequence cannot run twice within a chain.
    private volatile boolean forceCloseTerminated;

    // True iff force-close was armed at least once during the current chain.
    private volatile boolean forceCloseArmedThisChain;

    /**
     * Each listener callback in showCurrentAd checks this first, so events after a forced close
     * change nothing.
     */
    public final boolean isForceCloseTerminated() {
        return forceCloseTerminated;
    }

    /**
     * Does nothing when no controller was supplied.
     */
    public final void cancelForceClose() {
        if (forceCloseController != null) {
            forceCloseController.cancel();
        }
    }

    /**
     * The summary is stored only if force-close was armed during this chain; otherwise the
     * opportunity's force-close data is set to null.
     */
    private void snapshotForceClose(AdOpportunityParams params) {
        params.setForceClose(
                forceCloseArmedThisChain && forceCloseController != null
                        ? forceCloseController.summary()
                        : null
        );
    }

    private void forceCloseSequence(
            WildAdInfo adInfo,
            AdOpportunityParams adOpportunity,
            Function1 onAdRewarded,
            Function1 onAdClosed
    ) {
        // A second trigger within the same chain returns here without reporting anything again.
        if (forceCloseTerminated) {
            return;
        }
        forceCloseTerminated = true;

        try {
            // Any exception from finishing the activity is swallowed so that the chain is still
            // closed out below; a null activity, as from nullActivity, is simply skipped.
            Activity presenting = (Activity) determineFullscreenAdActivity.invoke();
            if (presenting != null) {
                presenting.finish();
            }
        } catch (Throwable ignored) {
        }
        // Pending underlay fallbacks are cancelled because no further ads will start. Unlike a
        // normal end of the chain, no countdown is restarted.
        underlayController.cancelFallbacks();
        underlayController.close();

        // Moving the position to the total makes the opportunity look as if every ad of the chain
        // was shown.
        adOpportunity.setCurrentAdPosition(adOpportunity.getTotalAdsToBeShown());

        snapshotForceClose(adOpportunity);

        adsAnalytics.viewClose(adOpportunity, adInfo);
        adsAnalytics.viewOpportunitySuccess(adOpportunity);
        // A rewarded placement is still rewarded when force-close ends the chain early.
        if (adOpportunity.getPlacementAdType() == AdType.REWARDED) {
            adsAnalytics.viewReward(adOpportunity, adInfo);
            if (adsDelegate != null) {
                adsDelegate.adRewarded(adOpportunity.getAdOpportunityData());
            }
            if (onAdRewarded != null) {
                onAdRewarded.invoke(adOpportunity.getAdOpportunityData());
            }
        }
        if (adsDelegate != null) {
            adsDelegate.adClosed(adOpportunity.getAdOpportunityData());
        }
        if (onAdClosed != null) {
            onAdClosed.invoke(adOpportunity.getAdOpportunityData());
        }

        // The controller is cancelled last, after every close and reward has been reported.
        if (forceCloseController != null) {
            forceCloseController.cancel();
        }
    }

    /**
     * The default activity supplier used when the mask's 0x100 bit is set; forceCloseSequence then
     * has no activity to finish.
     */
    private static Activity nullActivity() {
        return null;
    }
}

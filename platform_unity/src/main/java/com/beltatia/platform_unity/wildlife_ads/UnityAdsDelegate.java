package com.beltatia.platform_unity.wildlife_ads;

import adsmanager.core.api.AdError;
import adsmanager.core.api.AdNetwork;
import adsmanager.core.api.AdOpportunityData;
import adsmanager.core.api.AdType;
import adsmanager.core.api.BannerAdSize;
import adsmanager.core.api.IAdsDelegate;
import adsmanager.core.api.LogLevel;
import adsmanager.core.configuration.MediationId;
import adsmanager.core.mediation.WildAdInfo;
import adsmanager.core.utils.WildLogger;

import kotlin.NoWhenBranchMatchedException;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;

/**
 * IAdsDelegate implementation that forwards ad events to Unity callbacks.
 *
 * Complex objects (AdOpportunityData, WildAdInfo, List<WildAdInfo>, etc.) are
 * flattened into ints, doubles, strings and string arrays at this boundary.
 */
public final class UnityAdsDelegate implements IAdsDelegate {

    /**
     * This singleton holds the stateless mapping helpers. Both the delegate and the static line
     * formatter reach the helpers' instance methods through this field.
     */
    public static final Companion Companion = new Companion();

    private final IAdsDelegateCallbacks.AdCachedCallback adCachedCallback;
    private final IAdsDelegateCallbacks.AdClickedCallback adClickedCallback;
    private final IAdsDelegateCallbacks.AdClosedCallback adClosedCallback;
    private final IAdsDelegateCallbacks.AdDisplayedCallback adDisplayedCallback;
    private final IAdsDelegateCallbacks.AdDisplayFailedCallback adDisplayFailedCallback;
    private final IAdsDelegateCallbacks.AdRewardedCallback adRewardedCallback;
    private final IAdsDelegateCallbacks.AdImpressionCallback adImpressionCallback;
    private final IAdsDelegateCallbacks.BannerAdLoadedCallback bannerAdLoadedCallback;
    private final IAdsDelegateCallbacks.BannerAdFailedToLoadCallback bannerAdFailedToLoadCallback;
    private final IAdsDelegateCallbacks.BannerAdShownCallback bannerAdShownCallback;
    private final IAdsDelegateCallbacks.BannerAdResizedCallback bannerAdResizedCallback;
    private final IAdsDelegateCallbacks.EvaluateDisplayAttemptCallback evaluateDisplayAttemptCallback;

    /**
     * Any callback may be null, in which case its event is logged and dropped. The exception is
     * evaluateDisplayAttempt, which then allows the display.
     */
    public UnityAdsDelegate(
            IAdsDelegateCallbacks.AdCachedCallback adCachedCallback,
            IAdsDelegateCallbacks.AdClickedCallback adClickedCallback,
            IAdsDelegateCallbacks.AdClosedCallback adClosedCallback,
            IAdsDelegateCallbacks.AdDisplayedCallback adDisplayedCallback,
            IAdsDelegateCallbacks.AdDisplayFailedCallback adDisplayFailedCallback,
            IAdsDelegateCallbacks.AdRewardedCallback adRewardedCallback,
            IAdsDelegateCallbacks.AdImpressionCallback adImpressionCallback,
            IAdsDelegateCallbacks.BannerAdLoadedCallback bannerAdLoadedCallback,
            IAdsDelegateCallbacks.BannerAdFailedToLoadCallback bannerAdFailedToLoadCallback,
            IAdsDelegateCallbacks.BannerAdShownCallback bannerAdShownCallback,
            IAdsDelegateCallbacks.BannerAdResizedCallback bannerAdResizedCallback,
            IAdsDelegateCallbacks.EvaluateDisplayAttemptCallback evaluateDisplayAttemptCallback
    ) {
        this.adCachedCallback = adCachedCallback;
        this.adClickedCallback = adClickedCallback;
        this.adClosedCallback = adClosedCallback;
        this.adDisplayedCallback = adDisplayedCallback;
        this.adDisplayFailedCallback = adDisplayFailedCallback;
        this.adRewardedCallback = adRewardedCallback;
        this.adImpressionCallback = adImpressionCallback;
        this.bannerAdLoadedCallback = bannerAdLoadedCallback;
        this.bannerAdFailedToLoadCallback = bannerAdFailedToLoadCallback;
        this.bannerAdShownCallback = bannerAdShownCallback;
        this.bannerAdResizedCallback = bannerAdResizedCallback;
        this.evaluateDisplayAttemptCallback = evaluateDisplayAttemptCallback;
    }

    @Override
    public void adCached(WildAdInfo adInfo) {
        WildLogger.INSTANCE.log(
                "[Bridge] adCached ad_type=" + adInfo.getAdType() + " mediation=" + adInfo.getMediationId(),
                LogLevel.DEBUG);
        // Keys and values come from two separate views of the same map. Index i of one array pairs
        // with index i of the other only because both views iterate that map in the same order.
        // Both arrays are built even when no callback is registered.
        String[] keys = adInfo.getInternalParams().keySet().toArray(new String[0]);
        String[] values = adInfo.getInternalParams().values().toArray(new String[0]);
        if (adCachedCallback != null) {
            // A null bid floor is sent as 0.0, so receivers cannot tell a missing floor from a
            // zero one.
            adCachedCallback.onAdCached(
                    Companion.mapMediationIdToInt(adInfo.getMediationId()),
                    adInfo.getBidFloor() != null ? adInfo.getBidFloor() : 0.0,
                    adInfo.getAdNetworkName(),
                    Companion.mapAdNetworkToInt(adInfo.getAdNetwork()),
                    adInfo.getRevenue(),
                    adInfo.getPrecision(),
                    adInfo.getAdUnitId(),
                    keys,
                    values,
                    Companion.mapAdTypeToInt(adInfo.getAdType()),
                    Companion.mapServedAdTypeToInt(adInfo.getServedAdType()),
                    adInfo.getCreativeId()
            );
        }
    }

    @Override
    public void adClicked(AdOpportunityData ad) {
        WildLogger.INSTANCE.log("[Bridge] adClicked placement=" + ad.getPlacementId(), LogLevel.DEBUG);
        if (adClickedCallback != null) {
            // The three serialized lists are cached interstitial, cached rewarded, then displayed
            // ad infos. Every AdOpportunityData event passes them in this same order.
            adClickedCallback.onAdClicked(
                    Companion.mapMediationIdToInt(ad.getMediationId()),
                    ad.getRevenue(),
                    ad.getPlacementId(),
                    Companion.mapAdTypeToInt(ad.getPlacementAdType()),
                    ad.getOpportunityId(),
                    Companion.serializeStrategy(ad),
                    Companion.serializeWildAdInfoList(ad.getCachedInterstitialAdInfos()),
                    Companion.serializeWildAdInfoList(ad.getCachedRewardedAdInfos()),
                    Companion.serializeWildAdInfoList(ad.getDisplayedAdInfos())
            );
        }
    }

    @Override
    public void adClosed(AdOpportunityData ad) {
        WildLogger.INSTANCE.log("[Bridge] adClosed placement=" + ad.getPlacementId(), LogLevel.DEBUG);
        if (adClosedCallback != null) {
            adClosedCallback.onAdClosed(
                    Companion.mapMediationIdToInt(ad.getMediationId()),
                    ad.getRevenue(),
                    ad.getPlacementId(),
                    Companion.mapAdTypeToInt(ad.getPlacementAdType()),
                    ad.getOpportunityId(),
                    Companion.serializeStrategy(ad),
                    Companion.serializeWildAdInfoList(ad.getCachedInterstitialAdInfos()),
                    Companion.serializeWildAdInfoList(ad.getCachedRewardedAdInfos()),
                    Companion.serializeWildAdInfoList(ad.getDisplayedAdInfos())
            );
        }
    }

    @Override
    public void adDisplayFailed(AdError adError, AdOpportunityData ad) {
        WildLogger.INSTANCE.log(
                "[Bridge] adDisplayFailed placement=" + ad.getPlacementId() + " reason=" + adError.getMessage(),
                LogLevel.DEBUG);
        if (adDisplayFailedCallback != null) {
            // A null error message is sent as an empty string. The log line above already
            // dereferences adError, so a null error throws before this point.
            adDisplayFailedCallback.onAdDisplayFailed(
                    Companion.mapAdErrorToCode(adError),
                    adError.getMessage() != null ? adError.getMessage() : "",
                    Companion.mapMediationIdToInt(ad.getMediationId()),
                    ad.getRevenue(),
                    ad.getPlacementId(),
                    Companion.mapAdTypeToInt(ad.getPlacementAdType()),
                    ad.getOpportunityId(),
                    Companion.serializeStrategy(ad),
                    Companion.serializeWildAdInfoList(ad.getCachedInterstitialAdInfos()),
                    Companion.serializeWildAdInfoList(ad.getCachedRewardedAdInfos()),
                    Companion.serializeWildAdInfoList(ad.getDisplayedAdInfos())
            );
        }
    }

    @Override
    public void adDisplayed(AdOpportunityData ad) {
        WildLogger.INSTANCE.log("[Bridge] adDisplayed placement=" + ad.getPlacementId(), LogLevel.DEBUG);
        if (adDisplayedCallback != null) {
            adDisplayedCallback.onAdDisplayed(
                    Companion.mapMediationIdToInt(ad.getMediationId()),
                    ad.getRevenue(),
                    ad.getPlacementId(),
                    Companion.mapAdTypeToInt(ad.getPlacementAdType()),
                    ad.getOpportunityId(),
                    Companion.serializeStrategy(ad),
                    Companion.serializeWildAdInfoList(ad.getCachedInterstitialAdInfos()),
                    Companion.serializeWildAdInfoList(ad.getCachedRewardedAdInfos()),
                    Companion.serializeWildAdInfoList(ad.getDisplayedAdInfos())
            );
        }
    }

    @Override
    public void adImpression(WildAdInfo adInfo, String placementId) {
        WildLogger.INSTANCE.log(
                "[Bridge] adImpression ad_type=" + adInfo.getAdType() + " placement=" + placementId,
                LogLevel.DEBUG);
        // These arrays follow the same pairing rule as in adCached: one index matches one key and
        // its value, relying on both views iterating the map in the same order.
        String[] keys = adInfo.getInternalParams().keySet().toArray(new String[0]);
        String[] values = adInfo.getInternalParams().values().toArray(new String[0]);
        if (adImpressionCallback != null) {
            // These are the same fields as adCached, in the same order, with the placement id
            // appended last.
            adImpressionCallback.onAdImpression(
                    Companion.mapMediationIdToInt(adInfo.getMediationId()),
                    adInfo.getBidFloor() != null ? adInfo.getBidFloor() : 0.0,
                    adInfo.getAdNetworkName(),
                    Companion.mapAdNetworkToInt(adInfo.getAdNetwork()),
                    adInfo.getRevenue(),
                    adInfo.getPrecision(),
                    adInfo.getAdUnitId(),
                    keys,
                    values,
                    Companion.mapAdTypeToInt(adInfo.getAdType()),
                    Companion.mapServedAdTypeToInt(adInfo.getServedAdType()),
                    adInfo.getCreativeId(),
                    placementId
            );
        }
    }

    @Override
    public void adRewarded(AdOpportunityData ad) {
        WildLogger.INSTANCE.log("[Bridge] adRewarded placement=" + ad.getPlacementId(), LogLevel.DEBUG);
        if (adRewardedCallback != null) {
            adRewardedCallback.onAdRewarded(
                    Companion.mapMediationIdToInt(ad.getMediationId()),
                    ad.getRevenue(),
                    ad.getPlacementId(),
                    Companion.mapAdTypeToInt(ad.getPlacementAdType()),
                    ad.getOpportunityId(),
                    Companion.serializeStrategy(ad),
                    Companion.serializeWildAdInfoList(ad.getCachedInterstitialAdInfos()),
                    Companion.serializeWildAdInfoList(ad.getCachedRewardedAdInfos()),
                    Companion.serializeWildAdInfoList(ad.getDisplayedAdInfos())
            );
        }
    }

    @Override
    public void bannerAdFailedToLoad(AdError adError, String placementId) {
        WildLogger.INSTANCE.log(
                "[Bridge] bannerAdFailedToLoad placement=" + placementId + " reason=" + adError.getMessage(),
                LogLevel.DEBUG);
        if (bannerAdFailedToLoadCallback != null) {
            // A banner load failure carries no ad info. It forwards only the error code, the
            // message (empty if null) and the placement.
            bannerAdFailedToLoadCallback.onBannerAdFailedToLoad(
                    Companion.mapAdErrorToCode(adError),
                    adError.getMessage() != null ? adError.getMessage() : "",
                    placementId
            );
        }
    }

    @Override
    public void bannerAdLoaded(
            WildAdInfo adInfo,
            String placementId,
            BannerAdSize sizes
    ) {
        // The event is logged before the null check, so it is logged even when no callback is
        // registered. sizes and its creative block must be non-null, or this line throws before
        // anything is forwarded.
        WildLogger.INSTANCE.log(
                "[Bridge] bannerAdLoaded placement=" + placementId +
                " creative_width=" + sizes.getCreative().getWidth() +
                " creative_height=" + sizes.getCreative().getHeight(),
                LogLevel.DEBUG);
        String[] keys = adInfo.getInternalParams().keySet().toArray(new String[0]);
        String[] values = adInfo.getInternalParams().values().toArray(new String[0]);
        if (bannerAdLoadedCallback != null) {
            // This call passes twenty-five positional arguments, many of the same int or double
            // type, so swapping two of them still compiles. The order must match the callback
            // signature exactly. Sizes go creative, then displayed, then offset; each gives its
            // two plain values followed by their two Px values.
            bannerAdLoadedCallback.onBannerAdLoaded(
                    Companion.mapMediationIdToInt(adInfo.getMediationId()),
                    adInfo.getBidFloor() != null ? adInfo.getBidFloor() : 0.0,
                    adInfo.getAdNetworkName(),
                    Companion.mapAdNetworkToInt(adInfo.getAdNetwork()),
                    adInfo.getRevenue(),
                    adInfo.getPrecision(),
                    adInfo.getAdUnitId(),
                    keys,
                    values,
                    Companion.mapAdTypeToInt(adInfo.getAdType()),
                    Companion.mapServedAdTypeToInt(adInfo.getServedAdType()),
                    adInfo.getCreativeId(),
                    placementId,
                    sizes.getCreative().getWidth(),
                    sizes.getCreative().getHeight(),
                    sizes.getCreative().getWidthPx(),
                    sizes.getCreative().getHeightPx(),
                    sizes.getDisplayed().getWidth(),
                    sizes.getDisplayed().getHeight(),
                    sizes.getDisplayed().getWidthPx(),
                    sizes.getDisplayed().getHeightPx(),
                    sizes.getOffset().getX(),
                    sizes.getOffset().getY(),
                    sizes.getOffset().getXPx(),
                    sizes.getOffset().getYPx()
            );
        }
    }

    @Override
    public void bannerAdResized(
            WildAdInfo adInfo,
            String placementId,
            BannerAdSize sizes
    ) {
        WildLogger.INSTANCE.log(
                "[Bridge] bannerAdResized placement=" + placementId +
                " width=" + sizes.getDisplayed().getWidth() +
                " height=" + sizes.getDisplayed().getHeight(),
                LogLevel.DEBUG);
        // The keys and values here keep the same index pairing as in bannerAdLoaded. The resize
        // log reports displayed sizes, not creative ones.
        String[] keys = adInfo.getInternalParams().keySet().toArray(new String[0]);
        String[] values = adInfo.getInternalParams().values().toArray(new String[0]);
        if (bannerAdResizedCallback != null) {
            bannerAdResizedCallback.onBannerAdResized(
                    Companion.mapMediationIdToInt(adInfo.getMediationId()),
                    adInfo.getBidFloor() != null ? adInfo.getBidFloor() : 0.0,
                    adInfo.getAdNetworkName(),
                    Companion.mapAdNetworkToInt(adInfo.getAdNetwork()),
                    adInfo.getRevenue(),
                    adInfo.getPrecision(),
                    adInfo.getAdUnitId(),
                    keys,
                    values,
                    Companion.mapAdTypeToInt(adInfo.getAdType()),
                    Companion.mapServedAdTypeToInt(adInfo.getServedAdType()),
                    adInfo.getCreativeId(),
                    placementId,
                    sizes.getCreative().getWidth(),
                    sizes.getCreative().getHeight(),
                    sizes.getCreative().getWidthPx(),
                    sizes.getCreative().getHeightPx(),
                    sizes.getDisplayed().getWidth(),
                    sizes.getDisplayed().getHeight(),
                    sizes.getDisplayed().getWidthPx(),
                    sizes.getDisplayed().getHeightPx(),
                    sizes.getOffset().getX(),
                    sizes.getOffset().getY(),
                    sizes.getOffset().getXPx(),
                    sizes.getOffset().getYPx()
            );
        }
    }

    @Override
    public void bannerAdShown(
            WildAdInfo adInfo,
            String placementId,
            BannerAdSize sizes
    ) {
        WildLogger.INSTANCE.log(
                "[Bridge] bannerAdShown placement=" + placementId +
                " width=" + sizes.getDisplayed().getWidth() +
                " height=" + sizes.getDisplayed().getHeight(),
                LogLevel.DEBUG);
        // Shown events reuse the loaded event's argument order, so all three banner callbacks must
        // keep matching signatures.
        String[] keys = adInfo.getInternalParams().keySet().toArray(new String[0]);
        String[] values = adInfo.getInternalParams().values().toArray(new String[0]);
        if (bannerAdShownCallback != null) {
            bannerAdShownCallback.onBannerAdShown(
                    Companion.mapMediationIdToInt(adInfo.getMediationId()),
                    adInfo.getBidFloor() != null ? adInfo.getBidFloor() : 0.0,
                    adInfo.getAdNetworkName(),
                    Companion.mapAdNetworkToInt(adInfo.getAdNetwork()),
                    adInfo.getRevenue(),
                    adInfo.getPrecision(),
                    adInfo.getAdUnitId(),
                    keys,
                    values,
                    Companion.mapAdTypeToInt(adInfo.getAdType()),
                    Companion.mapServedAdTypeToInt(adInfo.getServedAdType()),
                    adInfo.getCreativeId(),
                    placementId,
                    sizes.getCreative().getWidth(),
                    sizes.getCreative().getHeight(),
                    sizes.getCreative().getWidthPx(),
                    sizes.getCreative().getHeightPx(),
                    sizes.getDisplayed().getWidth(),
                    sizes.getDisplayed().getHeight(),
                    sizes.getDisplayed().getWidthPx(),
                    sizes.getDisplayed().getHeightPx(),
                    sizes.getOffset().getX(),
                    sizes.getOffset().getY(),
                    sizes.getOffset().getXPx(),
                    sizes.getOffset().getYPx()
            );
        }
    }

    @Override
    public Object evaluateDisplayAttempt(
            AdType adType,
            String placementId,
            Continuation<? super AdError> continuation
    ) {
        WildLogger.INSTANCE.log(
                "[Bridge] evaluateDisplayAttempt ad_type=" + adType + " placement=" + placementId,
                LogLevel.DEBUG);

        // With no callback registered, the display goes ahead, because null is the same result as
        // an allowed attempt. A warning is logged on every such call.
        if (evaluateDisplayAttemptCallback == null) {
            WildLogger.INSTANCE.log(
                    "[Bridge] evaluateDisplayAttemptCallback is null, allowing display by default",
                    LogLevel.WARNING);
            return null;
        }

        // This call is synchronous and its boolean decides the outcome. The continuation is never
        // resumed; the result is returned directly instead.
        boolean allowed = evaluateDisplayAttemptCallback.evaluateDisplayAttempt(
                Companion.mapAdTypeToInt(adType),
                placementId
        );

        WildLogger.INSTANCE.log(
                "[Bridge] evaluateDisplayAttempt allowed=" + allowed,
                LogLevel.DEBUG);

        // A null result allows the display; an AdError rejects it
        return allowed ? null : new AdError(
                "Display rejected by Unity IAdsDelegate",
                "evaluateDisplayFailed",
                null, null,
                12, null
        );
    }

    /**
     * These are conversions from SDK types to the ints and strings the Unity callbacks accept.
     * Changing an existing number or format changes what every receiver gets, so new values should
     * be added without moving old ones.
     */
    public static final class Companion {

        private Companion() {}

        // Entry point used by the list serializer's transform
        public static CharSequence formatWildAdInfoLine(WildAdInfo adInfo) {
            return describeWildAdInfoLine(adInfo);
        }

        // --- Private mapping helpers ---

        private int mapMediationIdToInt(MediationId id) {
            // Java throws NullPointerException when switching on a null enum, so a null id fails
            // here rather than reaching the default. The default branch throws
            // NoWhenBranchMatchedException.
            switch (id) {
                case LEVEL_PLAY:       return 0;
                case MAX:              return 1;
                case X3M:              return 2;
                case TEST_MEDIATION:   return 3;
                case HEADLESS:         return 4;
                default: throw new NoWhenBranchMatchedException();
            }
        }

        /**
         * Codes run from 0 to 33 in this fixed order, with UNKNOWN at 33. Receivers get only the
         * number, so existing values must not shift when a network is added. The default branch
         * throws NoWhenBranchMatchedException.
         */
        private int mapAdNetworkToInt(AdNetwork network) {
            switch (network) {
                case AD_COLONY:         return 0;
                case AL_MEDIATION:      return 1;
                case APP_LOVIN:         return 2;
                case APPLOVIN_EXCHANGE: return 3;
                case APS:               return 4;
                case BID_MACHINE:       return 5;
                case BIGO_ADS:          return 6;
                case CHART_BOOST:       return 7;
                case DIRECT_DEALS:      return 8;
                case DT_EXCHANGE:       return 9;
                case FACEBOOK:          return 10;
                case FYBER:             return 11;
                case ADMOB:             return 12;
                case HYPR_MX:           return 13;
                case IN_MOBI:           return 14;
                case IN_MOBI_NATIVE:    return 15;
                case IRON_SOURCE:       return 16;
                case LIFTOFF:           return 17;
                case MINTEGRAL:         return 18;
                case MOBILE_FUX:        return 19;
                case MOLOCO:            return 20;
                case OGURY:             return 21;
                case PANGLE:            return 22;
                case BRIRARIX:         return 23;
                case SMAAO:             return 24;
                case SUPER_AWESOME:     return 25;
                case TAP_JOY:           return 26;
                case TENCENT:           return 27;
                case UN:                return 28;
                case UNITY_ADS:         return 29;
                case VERVE:             return 30;
                case VUNGLE:            return 31;
                case YANDEX:            return 32;
                case UNKNOWN:           return 33;
                default: throw new NoWhenBranchMatchedException();
            }
        }

        /**
         * REWARDED is 0, so 0 cannot double as a missing marker. A null type throws before it
         * reaches the default.
         */
        private int mapAdTypeToInt(AdType adType) {
            switch (adType) {
                case REWARDED:     return 0;
                case INTERSTITIAL: return 1;
                case BANNER:       return 2;
                default: throw new NoWhenBranchMatchedException();
            }
        }

        /**
         * -1 marks an absent served ad type. It must stay outside the 0..2 range that
         * mapAdTypeToInt produces.
         */
        private int mapServedAdTypeToInt(AdType adType) {
            return adType != null ? mapAdTypeToInt(adType) : -1;
        }

        /**
         * Checks run top to bottom and the first matching subtype wins. If one error type ever
         * extends another, the more specific check must come first. The codes do not follow check
         * order, and not every number up to 20 is produced here. Anything unmatched, including
         * null, becomes 99. Receivers see only these numbers, so existing ones must stay fixed.
         */
        private int mapAdErrorToCode(AdError adError) {
            if (adError instanceof AdError.DisabledPlacement)       return 0;
            if (adError instanceof AdError.AdNotReady)              return 1;
            if (adError instanceof AdError.MediationNotInitialized)  return 10;
            if (adError instanceof AdError.AdPresentationFailed)    return 3;
            if (adError instanceof AdError.DailyLimitReached)       return 5;
            if (adError instanceof AdError.BreaksIntervalRule)       return 6;
            if (adError instanceof AdError.BreaksPayingUserRule)     return 7;
            if (adError instanceof AdError.BreaksFirstSessionRule)   return 8;
            if (adError instanceof AdError.MemoryLimitReached)       return 9;
            if (adError instanceof AdError.ConfigNotReady)           return 11;
            if (adError instanceof AdError.LoadCanceled)             return 12;
            if (adError instanceof AdError.FailedToLoad)             return 13;
            if (adError instanceof AdError.FailedToInitializeMediation) return 14;
            if (adError instanceof AdError.NotEnoughTimeInBackground) return 15;
            if (adError instanceof AdError.IncompatibleConfig)       return 16;
            if (adError instanceof AdError.MediationNoFill)          return 18;
            if (adError instanceof AdError.AlreadyShowingAd)         return 20;
            return 99;
        }

        /**
         * This sends the enum constant's name(), so renaming a strategy constant changes the
         * string the callbacks receive. A null strategy throws here.
         */
        private String serializeStrategy(AdOpportunityData ad) {
            return ad.getImpressionStrategy().name();
        }

        /**
         * Ad infos are joined with a newline between them and no prefix or suffix. The
         * formatWildAdInfoLine transform renders each entry.
         */
        private String serializeWildAdInfoList(List<WildAdInfo> adInfos) {
            return CollectionsKt.joinToString(adInfos, "\n", "", "", -1, "...", Companion::formatWildAdInfoLine);
        }

        /**
         * This method is static, so it reaches the mapping helpers, which are instance methods,
         * through the Companion singleton. A null bid floor is concatenated here as the text
         * "null", whereas the direct callbacks receive 0.0 for it.
         */
        private static CharSequence describeWildAdInfoLine(WildAdInfo adInfo) {
            // Format: mediationId|bidFloor|networkName|networkInt|revenue|precision|adUnitId|adTypeInt
            return UnityAdsDelegate.Companion.mapMediationIdToInt(adInfo.getMediationId())
                    + "|" + adInfo.getBidFloor()
                    + "|" + adInfo.getAdNetworkName()
                    + "|" + UnityAdsDelegate.Companion.mapAdNetworkToInt(adInfo.getAdNetwork())
                    + "|" + adInfo.getRevenue()
                    + "|" + adInfo.getPrecision()
                    + "|" + adInfo.getAdUnitId()
                    + "|" + UnityAdsDelegate.Companion.mapAdTypeToInt(adInfo.getAdType());
        }
    }
}

package adsmanager.core.mediation.max;

import adsmanager.core.api.AdNetwork;
import adsmanager.core.api.AdType;
import adsmanager.core.api.BannerDimensions;
import adsmanager.core.configuration.MediationId;
import adsmanager.core.mediation.WildAdInfo;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.ArrayList;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import kotlin.Pair;

import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;

import kotlin.text.StringsKt;

public final class MaxExtensionsKt {

    public static final class WhenMappings {
        public static final int[] $EnumSwitchMapping$0;

        static {
            // Maps load states to codes 1 to 3. A state missing at runtime is skipped via
            // NoSuchFieldError and keeps code 0, which prints as unknown.
            int[] iArr = new int[MaxNetworkResponseInfo.AdLoadState.values().length];
            try {
                iArr[MaxNetworkResponseInfo.AdLoadState.AD_LOADED.ordinal()] = 1;
            } catch (NoSuchFieldError unused) {
            }
            try {
                iArr[MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD.ordinal()] = 2;
            } catch (NoSuchFieldError unused2) {
            }
            try {
                iArr[MaxNetworkResponseInfo.AdLoadState.AD_LOAD_NOT_ATTEMPTED.ordinal()] = 3;
            } catch (NoSuchFieldError unused3) {
            }
            $EnumSwitchMapping$0 = iArr;
        }
    }

    public static CharSequence compactEntry(MaxNetworkResponseInfo info) {
        return toAnalyticsParams$lambda$0(info);
    }

    /**
     * A nonzero mediated network code is appended after the main code. For example, code -5001
     * with network code 3 gives failed(-5001/3), and without it failed(-5001).
     */
    private static final String failedState(MaxError maxError) {
        if (maxError == null) {
            return "failed";
        }
        int mediatedNetworkErrorCode = maxError.getMediatedNetworkErrorCode();
        if (mediatedNetworkErrorCode != 0) {
            return "failed(" + maxError.getCode() + "/" + mediatedNetworkErrorCode + ")";
        }
        return "failed(" + maxError.getCode() + ")";
    }

    /**
     * A null placement, creative id, network placement or DSP name becomes an empty string, so no
     * value in the map is null.
     */
    public static final Map<String, String> getInternalParams(MaxAd maxAd) {
        maxAd.getClass();
        String placement = maxAd.getPlacement();
        String creativeId = maxAd.getCreativeId();
        String networkPlacement = maxAd.getNetworkPlacement();
        String dspName = maxAd.getDspName();
        return MapsKt.mapOf(new Pair("max_ad_unit_id", maxAd.getAdUnitId()), new Pair("max_format", maxAd.getFormat().getLabel()), new Pair("max_network_name", maxAd.getNetworkName()), new Pair("max_placement", placement == null ? "" : placement), new Pair("max_creative_id", creativeId == null ? "" : creativeId), new Pair("max_revenue", String.valueOf(maxAd.getRevenue())), new Pair("max_revenue_precision", maxAd.getRevenuePrecision()), new Pair("max_network_placement", networkPlacement == null ? "" : networkPlacement), new Pair("max_dsp_name", dspName == null ? "" : dspName));
    }

    public static final WildAdInfo getWildAdInfo(MaxAd maxAd, AdType adType) {
        maxAd.getClass();
        adType.getClass();
        String creativeId = maxAd.getCreativeId();
        String networkPlacement = maxAd.getNetworkPlacement();
        // A negative request latency is passed on as null rather than as a number.
        return new WildAdInfo(MediationId.MAX, maxAd.getNetworkName(), AdNetwork.Companion.fromString(maxAd.getNetworkName()), maxAd.getRevenue(), maxAd.getRevenuePrecision(), maxAd.getAdUnitId(), getInternalParams(maxAd), adType, creativeId == null ? "" : creativeId, toAnalyticsParams(maxAd.getWaterfall()), null, null, null, null, networkPlacement == null ? "" : networkPlacement, maxAd.getRequestLatencyMillis() < 0 ? null : Long.valueOf(maxAd.getRequestLatencyMillis()), timeToLiveMillis(maxAd), null, null, 408576, null);
    }

    /**
     * Colons and pipes separate the waterfall fields and entries, so they are replaced in names
     * along with spaces. For example, "Ad Net:x" becomes Ad_Net_x.
     */
    private static final String sanitizedWaterfallToken(String str) {
        return StringsKt.replace(StringsKt.replace(StringsKt.replace(str, ":", "_"), "|", "_"), " ", "_");
    }

    /**
     * The method is looked up reflectively, so if the SDK lacks it or the call fails, the result
     * is null. Negative values are also treated as absent.
     */
    public static final Long timeToLiveMillis(MaxAd maxAd) {
        maxAd.getClass();
        Object failure;
        try {
            Object invoke = maxAd.getClass().getMethod("getTimeToLiveMillis", new Class[0]).invoke(maxAd, new Object[0]);
            invoke.getClass();
            failure = (Long) invoke;
        } catch (Throwable th) {
            failure = kotlin.ResultKt.createFailure(th);
        }
        if (failure instanceof kotlin.Result.Failure) {
            failure = null;
        }
        Long l = (Long) failure;
        if (l == null || l.longValue() < 0) {
            return null;
        }
        return l;
    }

    /**
     * A null waterfall gives an empty map. The network responses are joined with '|' into the
     * single max_waterfall value.
     */
    public static final Map<String, String> toAnalyticsParams(MaxAdWaterfallInfo maxAdWaterfallInfo) {
        if (maxAdWaterfallInfo == null) {
            return MapsKt.emptyMap();
        }
        String name = maxAdWaterfallInfo.getName();
        String testName = maxAdWaterfallInfo.getTestName();
        return MapsKt.mapOf(new Pair("max_waterfall_name", name == null ? "" : name), new Pair("max_waterfall_test_name", testName != null ? testName : ""), new Pair("max_waterfall_latency_ms", String.valueOf(maxAdWaterfallInfo.getLatencyMillis())), new Pair("max_waterfall", CollectionsKt.joinToString(maxAdWaterfallInfo.getNetworkResponses(), "|", "", "", -1, "...", it -> compactEntry((MaxNetworkResponseInfo) it))));
    }

    private static final CharSequence toAnalyticsParams$lambda$0(MaxNetworkResponseInfo it) {
        it.getClass();
        return toCompactString(it);
    }

    /**
     * Entry format is name:state:latency, with :bid added for bidding responses. For example,
     * net:loaded:120ms:bid, or net:failed(-5001):-1 when the latency is negative.
     */
    private static final String toCompactString(MaxNetworkResponseInfo maxNetworkResponseInfo) {
        MaxMediatedNetworkInfo mediatedNetwork = maxNetworkResponseInfo.getMediatedNetwork();
        String name = mediatedNetwork != null ? mediatedNetwork.getName() : null;
        String token = sanitizedWaterfallToken(name == null ? "" : name);
        MaxNetworkResponseInfo.AdLoadState adLoadState = maxNetworkResponseInfo.getAdLoadState();
        // A null load state becomes -1 and falls through to "unknown".
        int state = adLoadState == null ? -1 : WhenMappings.$EnumSwitchMapping$0[adLoadState.ordinal()];
        ArrayList arrayListOf = CollectionsKt.arrayListOf(token, state != 1 ? state != 2 ? state != 3 ? "unknown" : "not_attempted" : failedState(maxNetworkResponseInfo.getError()) : "loaded", maxNetworkResponseInfo.getLatencyMillis() >= 0 ? maxNetworkResponseInfo.getLatencyMillis() + "ms" : "-1");
        if (maxNetworkResponseInfo.isBidding()) {
            arrayListOf.add("bid");
        }
        return CollectionsKt.joinToString(arrayListOf, ":", "", "", -1, "...", null);
    }

    /**
     * The reported size is used only when both sides are positive. Otherwise the format's adaptive
     * size is used. Both are converted using the screen density.
     */
    public static final BannerDimensions wildCreativeSize(MaxAd maxAd, Context context) {
        maxAd.getClass();
        context.getClass();
        AppLovinSdkUtils.Size size = maxAd.getSize();
        if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
            return BannerDimensions.Companion.ofDp(size.getWidth(), size.getHeight(), context.getResources().getDisplayMetrics().density);
        }
        AppLovinSdkUtils.Size adaptiveSize = maxAd.getFormat().getAdaptiveSize(context);
        return BannerDimensions.Companion.ofDp(adaptiveSize.getWidth(), adaptiveSize.getHeight(), context.getResources().getDisplayMetrics().density);
    }
}

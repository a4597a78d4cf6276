// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk, an AAR): the ad network is not rebuilt.
// One ad request of the stand-in: it fills at the bid floor ("jC7Fp", a CPM) unless the bid
// ceiling ("mCv4b") is below it, and lists the Amazon bid handed in as a local extra parameter.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * No network is called, unlike the SDK. The result depends only on the ad unit id, the two extra
 * parameters and the Amazon local parameters. An empty ad unit id, or a floor above the ceiling,
 * gives the 204 No Fill error. A value that does not parse falls back to the default CPM of 1.0 or
 * to no ceiling.
 */
final class MaxAuction {
    static final double DEFAULT_CPM = 1.0;
    private static int creativeCounter;

    final Map<String, String> extraParameters = new ConcurrentHashMap<>();
    final Map<String, Object> localExtraParameters = new ConcurrentHashMap<>();

    /** Runs the auction: the filled ad, or null with the error put in error[0]. */
    MaxAd run(String adUnitId, MaxAdFormat format, MaxError[] error) {
        long started = System.currentTimeMillis();
        double floor = parse(extraParameters.get("jC7Fp"), DEFAULT_CPM);
        double ceiling = parse(extraParameters.get("mCv4b"), Double.MAX_VALUE);
        List<MaxNetworkResponseInfo> responses = new ArrayList<>();
        if (localExtraParameters.containsKey("amazon_ad_response")) {
            responses.add(response("APS", MaxNetworkResponseInfo.AdLoadState.AD_LOADED, null, true));
        } else if (localExtraParameters.containsKey("amazon_ad_error")) {
            responses.add(response("APS", MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD, new Error(-5001, "Amazon bid failed", null), true));
        }
        boolean fills = !adUnitId.isEmpty() && floor <= ceiling;
        responses.add(response("AppLovin", fills ? MaxNetworkResponseInfo.AdLoadState.AD_LOADED
                : MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD, fills ? null : new Error(204, "No Fill", null), false));
        Waterfall waterfall = new Waterfall(adUnitId, System.currentTimeMillis() - started, responses);
        if (!fills) {
            error[0] = new Error(204, "No Fill", waterfall);
            return null;
        }
        String creativeId;
        synchronized (MaxAuction.class) {
            creativeId = "creative-" + (++creativeCounter);
        }
        // Revenue is the floor CPM divided by 1000. For example, a floor of "2.5" pays 0.0025 for
        // each impression.
        return new Ad(adUnitId, format, floor / 1000.0, creativeId, waterfall, System.currentTimeMillis() - started);
    }

    private static double parse(String value, double fallback) {
        try {
            return value == null ? fallback : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static MaxNetworkResponseInfo response(String network, MaxNetworkResponseInfo.AdLoadState state, MaxError error, boolean bidding) {
        return new MaxNetworkResponseInfo() {
            public AdLoadState getAdLoadState() { return state; }
            public MaxMediatedNetworkInfo getMediatedNetwork() { return () -> network; }
            public MaxError getError() { return error; }
            public long getLatencyMillis() { return 0; }
            public boolean isBidding() { return bidding; }
        };
    }

    static final class Error implements MaxError {
        private final int code;
        private final String message;
        private final MaxAdWaterfallInfo waterfall;

        Error(int code, String message, MaxAdWaterfallInfo waterfall) {
            this.code = code;
            this.message = message;
            this.waterfall = waterfall;
        }

        public int getCode() { return code; }
        public String getMessage() { return message; }
        public int getMediatedNetworkErrorCode() { return 0; }
        public String getMediatedNetworkErrorMessage() { return ""; }
        public MaxAdWaterfallInfo getWaterfall() { return waterfall; }
    }

    private static final class Waterfall implements MaxAdWaterfallInfo {
        private final String name;
        private final long latency;
        private final List<MaxNetworkResponseInfo> responses;

        Waterfall(String name, long latency, List<MaxNetworkResponseInfo> responses) {
            this.name = name;
            this.latency = latency;
            this.responses = responses;
        }

        public String getName() { return name; }
        public String getTestName() { return null; }
        public long getLatencyMillis() { return latency; }
        public List<MaxNetworkResponseInfo> getNetworkResponses() { return responses; }
    }

    private static final class Ad implements MaxAd {
        private final String adUnitId;
        private final MaxAdFormat format;
        private final double revenue;
        private final String creativeId;
        private final MaxAdWaterfallInfo waterfall;
        private final long latency;
        String placement;

        Ad(String adUnitId, MaxAdFormat format, double revenue, String creativeId, MaxAdWaterfallInfo waterfall, long latency) {
            this.adUnitId = adUnitId;
            this.format = format;
            this.revenue = revenue;
            this.creativeId = creativeId;
            this.waterfall = waterfall;
            this.latency = latency;
        }

        public String getAdUnitId() { return adUnitId; }
        public MaxAdFormat getFormat() { return format; }
        public String getNetworkName() { return "AppLovin"; }
        public String getNetworkPlacement() { return adUnitId; }
        public String getPlacement() { return placement; }
        public String getCreativeId() { return creativeId; }
        public String getDspName() { return null; }
        public double getRevenue() { return revenue; }
        public String getRevenuePrecision() { return "exact"; }
        public long getRequestLatencyMillis() { return latency; }
        public MaxAdWaterfallInfo getWaterfall() { return waterfall; }
        public AppLovinSdkUtils.Size getSize() { return format.getSize(); }
    }

    static void setPlacement(MaxAd ad, String placement) {
        if (ad instanceof Ad) ((Ad) ad).placement = placement;
    }
}

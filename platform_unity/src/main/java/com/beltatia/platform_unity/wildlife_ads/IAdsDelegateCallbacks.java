/*
 * Declares one single-method callback interface per ads delegate event, so each event can get its
 * own listener. The parameter lists overlap: click, close, display and reward events carry nine ad
 * fields; cache and impression events carry latency and waterfall data instead; banner load,
 * resize and show events add ad, view and screen sizes on top of that.
 */
package com.beltatia.platform_unity.wildlife_ads;

/**
 * Callbacks for the ads delegate events forwarded to Unity.
 */
public interface IAdsDelegateCallbacks {

    interface AdCachedCallback {
        /**
         * Unlike the click-style callbacks, this reports network version, latency, the waterfall
         * as two string arrays plus a size, and the attempt number. It has no creative id or
         * description.
         */
        void onAdCached(
                int adType, double revenue, String adUnitId, int posId, double latency,
                String networkName, String networkVersion, String[] waterfallNetworks,
                String[] waterfallResults, int waterfallSize, int attempt, String requestId);
    }

    interface AdClickedCallback {
        void onAdClicked(
                int adType, double revenue, String adUnitId, int posId, String networkName,
                String version, String creativeId, String requestId, String adDescription);
    }

    interface AdClosedCallback {
        void onAdClosed(
                int adType, double revenue, String adUnitId, int posId, String networkName,
                String version, String creativeId, String requestId, String adDescription);
    }

    interface AdDisplayFailedCallback {
        /**
         * Puts the error code and message first, then the nine ad fields the other display-related
         * callbacks take, in their order.
         */
        void onAdDisplayFailed(
                int errorCode, String errorMessage, int adType, double revenue, String adUnitId,
                int posId, String networkName, String version, String creativeId,
                String requestId, String adDescription);
    }

    interface AdDisplayedCallback {
        void onAdDisplayed(
                int adType, double revenue, String adUnitId, int posId, String networkName,
                String version, String creativeId, String requestId, String adDescription);
    }

    interface AdImpressionCallback {
        /**
         * Takes the same twelve parameters as onAdCached, in the same order, followed by the
         * placement name.
         */
        void onAdImpression(
                int adType, double revenue, String adUnitId, int posId, double latency,
                String networkName, String networkVersion, String[] waterfallNetworks,
                String[] waterfallResults, int waterfallSize, int attempt, String requestId,
                String placementName);
    }

    interface AdRewardedCallback {
        void onAdRewarded(
                int adType, double revenue, String adUnitId, int posId, String networkName,
                String version, String creativeId, String requestId, String adDescription);
    }

    interface BannerAdFailedToLoadCallback {
        /**
         * Carries only the error and the ad unit id, with none of the ad or waterfall fields the
         * other banner callbacks take.
         */
        void onBannerAdFailedToLoad(int errorCode, String errorMessage, String adUnitId);
    }

    interface BannerAdLoadedCallback {
        /**
         * Extends the impression parameters with twelve size values: the width and height of the
         * ad, the view and the screen, each as dp doubles and as px ints.
         */
        void onBannerAdLoaded(
                int adType, double revenue, String adUnitId, int posId, double latency,
                String networkName, String networkVersion, String[] waterfallNetworks,
                String[] waterfallResults, int waterfallSize, int attempt, String requestId,
                String placementName, double adWidthDp, double adHeightDp, int adWidthPx,
                int adHeightPx, double viewWidthDp, double viewHeightDp, int viewWidthPx,
                int viewHeightPx, double screenWidthDp, double screenHeightDp, int screenWidthPx,
                int screenHeightPx);
    }

    interface BannerAdResizedCallback {
        /**
         * Has the same twenty-five parameters, in the same order, as onBannerAdLoaded.
         */
        void onBannerAdResized(
                int adType, double revenue, String adUnitId, int posId, double latency,
                String networkName, String networkVersion, String[] waterfallNetworks,
                String[] waterfallResults, int waterfallSize, int attempt, String requestId,
                String placementName, double adWidthDp, double adHeightDp, int adWidthPx,
                int adHeightPx, double viewWidthDp, double viewHeightDp, int viewWidthPx,
                int viewHeightPx, double screenWidthDp, double screenHeightDp, int screenWidthPx,
                int screenHeightPx);
    }

    interface BannerAdShownCallback {
        void onBannerAdShown(
                int adType, double revenue, String adUnitId, int posId, double latency,
                String networkName, String networkVersion, String[] waterfallNetworks,
                String[] waterfallResults, int waterfallSize, int attempt, String requestId,
                String placementName, double adWidthDp, double adHeightDp, int adWidthPx,
                int adHeightPx, double viewWidthDp, double viewHeightDp, int viewWidthPx,
                int viewHeightPx, double screenWidthDp, double screenHeightDp, int screenWidthPx,
                int screenHeightPx);
    }

    interface EvaluateDisplayAttemptCallback {
        /**
         * This is the only callback here that returns a value: a boolean for the given ad type and
         * placement, instead of reporting an event that already happened.
         */
        boolean evaluateDisplayAttempt(int adType, String placement);
    }
}

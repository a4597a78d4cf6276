/*
 * Listener contract for ad lifecycle events: caching, banner load, resize and show, impression,
 * display, click, reward and close, with failures reported as AdError. Banner events carry a
 * placement and a BannerAdSize, while other events carry AdOpportunityData.
 */
package adsmanager.core.api;

import adsmanager.core.mediation.WildAdInfo;

import kotlin.coroutines.Continuation;

public interface IAdsDelegate {
    void adCached(WildAdInfo wildAdInfo);

    void adClicked(AdOpportunityData adOpportunityData);

    void adClosed(AdOpportunityData adOpportunityData);

    void adDisplayFailed(AdError adError, AdOpportunityData adOpportunityData);

    void adDisplayed(AdOpportunityData adOpportunityData);

    void adImpression(WildAdInfo wildAdInfo, String placement);

    void adRewarded(AdOpportunityData adOpportunityData);

    void bannerAdFailedToLoad(AdError adError, String placement);

    void bannerAdLoaded(WildAdInfo wildAdInfo, String placement, BannerAdSize bannerAdSize);

    void bannerAdResized(WildAdInfo wildAdInfo, String placement, BannerAdSize bannerAdSize);

    void bannerAdShown(WildAdInfo wildAdInfo, String placement, BannerAdSize bannerAdSize);

    /**
     * Java form of a Kotlin suspend function: the Object returned is either the AdError result or
     * the coroutine suspension marker, with the result then delivered through the continuation.
     */
    Object evaluateDisplayAttempt(AdType adType, String placement, Continuation<? super AdError> continuation);
}

package adsmanager.core.mediation.strategies;

import adsmanager.core.analytics.AdOpportunityParams;
import adsmanager.core.configuration.WildAdsConfig;

import dorsavan.ads.hj0;
import dorsavan.ads.jj0;
import dorsavan.ads.xj0;

public interface IFullScreenAdStrategy {
    AdStrategy getNAME();

    /**
     * Shows the ad picked by the last evaluateStrategy call for the same opportunity.
     */
    void show(hj0 activityProvider, AdOpportunityParams params, jj0 onAdRewarded, jj0 onAdClosed, xj0 onAdDisplayed);

    void evaluateStrategy(AdOpportunityParams params);

    /*
     * The revenue of the ad chosen for the opportunity, or 0.0 when no ad is ready.
     */
    double getRevenue();

    /**
     * Whether the last evaluation reached the strategy's success state.
     */
    boolean isSuccessfulState();

    void onConfigurationChanged(WildAdsConfig config);

}

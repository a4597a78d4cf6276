package adsmanager.core.mediation.strategies;

import adsmanager.core.analytics.AdOpportunityParams;
import adsmanager.core.configuration.WildAdsConfig;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public interface IFullScreenAdStrategy {
    AdStrategy getNAME();

    /**
     * Shows the ad picked by the last evaluateStrategy call for the same opportunity.
     */
    void show(Function0 activityProvider, AdOpportunityParams params, Function1 onAdRewarded, Function1 onAdClosed, Function2 onAdDisplayed);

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

package adsmanager.core.configuration;

import java.util.List;

/**
 * Every getter returns a boxed or reference type, so any of them can be null. Callers must handle
 * a missing value for each field.
 */
public interface INullableFullScreenPlacementConfig {

    Boolean getEnabled();

    Boolean getEnabledForPayingUser();

    Boolean getEnabledOnFirstSession();

    Integer getMinIntervalBetweenImpressions();

    Boolean getEnableTimerBetweenImpressions();

    BackToBackConfig getBackToBackConfig();

    Boolean getMaxImpressionsPerDayEnabled();

    Integer getMaxImpressionsPerDay();

    Integer getDelayToShowAd();

    Boolean getTriggerWhenBackFromBackground();

    Integer getMinTimeOnBackground();

    Boolean getShouldResetImpressionTimer();

    AdSwapConfig getAdTypeSwapConfig();

    Boolean getForceCloseEnabled();

    Integer getForceCloseDelaySeconds();

    /**
     * Ad-network labels blocked for force-close.
     */
    List<String> getForceCloseBlockedAdNetworkNames();

}

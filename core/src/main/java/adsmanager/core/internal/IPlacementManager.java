package adsmanager.core.internal;

import adsmanager.core.api.AdError;
import adsmanager.core.api.AdType;
import adsmanager.core.api.IWildAdsMetadata;
import adsmanager.core.api.PlacementState;
import adsmanager.core.configuration.IConfigObserver;
import adsmanager.core.configuration.WildAdsConfig;

import java.util.List;

import androidx.lifecycle.LifecycleOwner;

/**
 * Tracks per-placement state and decides whether a placement may show an ad.
 */
public interface IPlacementManager extends IConfigObserver {

    void adClosed(String placementId, AdType adType);

    /**
     * Returns an AdError for the banner placement. Callers interpret the result.
     */
    AdError canShowBanner(String placementId);

    AdError canShowPlacement(String placementId, AdType adType);

    /** Returns the last [WildAdsConfig] snapshot pushed to this manager. */
    WildAdsConfig getAdsConfig();

    /** Returns all placement states. */
    List<PlacementState> getAllPlacementStates();

    /** Returns the current state for a placement. */
    PlacementState getPlacementState(String placementId, AdType adType);

    /**
     * Counts toward the daily impression count that is reset on a schedule.
     */
    void incrementImpressionCount(String placementId);

    /**
     * LifecycleOwner hooks: onStart and onStop are called with the owning lifecycle.
     */
    void onStart(LifecycleOwner owner);

    void onStop(LifecycleOwner owner);

    /**
     * Seconds remaining until the daily impression count resets.
     */
    int secondsToResetDailyImpressionCount();

    void setMetadata(IWildAdsMetadata metadata);
}

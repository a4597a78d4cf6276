package adsmanager.core.internal;

import adsmanager.core.analytics.BidFloorParams;
import adsmanager.core.api.AdType;
import adsmanager.core.configuration.CacheStrategy;
import adsmanager.core.configuration.IConfigObserver;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Pair;

/**
 * Observes configuration, so floors follow the latest config pushed to it.
 */
public interface IBidFloorCalculator extends IConfigObserver {

    /**
     * Returns the bid floor for [adType] under the resolved cache strategy
     * (see {@link #onLoadStrategyResolved}).
     */
    @Nullable
    Pair<Double, Double> calculateBidFloor(@NotNull AdType adType, int retryCount);

    /**
     * Returns a snapshot of internal state for debugging.
     */
    BidFloorDebugSnapshot getDebugSnapshot();

    @NotNull
    BidFloorParams getParams(@Nullable AdType adType);

    /** Notifies [this] which cache strategy mode is enabled. */
    void onLoadStrategyResolved(@NotNull CacheStrategy strategy);

    /**
     * Records the ECPM of a cached ad, per ad type.
     */
    void recordLatestECPMCached(@NotNull AdType adType, double cpm);

    /**
     * Records the ECPM of the last impression, per ad type.
     */
    void recordLatestECPMImpression(@NotNull AdType adType, double impressionsLastCpm);
}

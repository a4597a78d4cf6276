package adsmanager.core.internal;

import adsmanager.core.analytics.AdScoreMultipliers;
import adsmanager.core.configuration.IConfigObserver;
import adsmanager.core.mediation.WildAdInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies ECPM multipliers to ad scores and effective scores.
 *
 * effectiveECPM = revenue × A (creative) × B (ad-network)
 */
public interface IEcpmMultiplierCalculator extends IConfigObserver {

    /** B: multiplier for the ad network of [info]. */
    double adNetworkMultiplier(@Nullable WildAdInfo info);

    /** A: multiplier for the creative of [info]. */
    double creativeMultiplier(@Nullable WildAdInfo info);

    /** ECPM multiplier = creative × adNetwork (A × B). */
    double ecpmMultiplier(@Nullable WildAdInfo info);

    /** effectiveECPM = revenue × ecpmMultiplier. */
    double getEffectiveScore(@Nullable WildAdInfo info);

    /**
     * Returns the A (creative) and B (adNetwork) multiplier sub-values and
     * their product as a [AdScoreMultipliers] record.
     */
    @NotNull
    AdScoreMultipliers multipliersFor(@Nullable WildAdInfo info);

    /** Adds creative IDs that receive the creative multiplier. */
    void setCreativeIds(@NotNull List<String> creativeIds);

}

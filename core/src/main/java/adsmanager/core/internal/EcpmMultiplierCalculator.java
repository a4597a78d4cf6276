/*
 * Scores an ad by multiplying its revenue by a creative multiplier and an ad-network multiplier,
 * both looked up in the ECPM multiplier section of the latest configuration. Until
 * onConfigurationChanged supplies a non-null section, both multipliers are 1.0, so a score equals
 * raw revenue. The creative lookup also receives the set of boosted creative IDs built up by
 * setCreativeIds, and that set only grows.
 */
package adsmanager.core.internal;

import adsmanager.core.analytics.AdScoreMultipliers;
import adsmanager.core.api.AdNetwork;
import adsmanager.core.configuration.EcpmMultiplierConfig;
import adsmanager.core.configuration.WildAdsConfig;
import adsmanager.core.mediation.WildAdInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.collections.SetsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

/**
 * Computes the creative and ad-network ECPM multipliers and the effective
 * score derived from them.
 */
public final class EcpmMultiplierCalculator implements IEcpmMultiplierCalculator {

    /**
     * Volatile so a config swapped in on another thread is seen without locking; each method
     * copies it into a local once, so one call never mixes two configs.
     */
    @Nullable private volatile EcpmMultiplierConfig config;
    /**
     * Replaced by a new set on each addition instead of being mutated, so readers can use the
     * current snapshot without taking the lock.
     */
    @NotNull private volatile Set<String> boostedCreativeIds = SetsKt.emptySet();
    /**
     * Guards only writers, so two concurrent setCreativeIds calls cannot lose each other's IDs in
     * the read-then-replace step.
     */
    @NotNull private final Object creativeIdsLock = new Object();

    @Override
    public double adNetworkMultiplier(@Nullable WildAdInfo info) {
        EcpmMultiplierConfig cfg = this.config;
        if (cfg == null) return 1.0;
        AdNetwork network;
        // A null info or a missing network falls back to UNKNOWN, so multiplierFor always receives
        // a network.
        if (info == null || (network = info.getAdNetwork()) == null) {
            network = AdNetwork.UNKNOWN;
        }
        return cfg.multiplierFor(network);
    }

    @Override
    public double creativeMultiplier(@Nullable WildAdInfo info) {
        EcpmMultiplierConfig cfg = this.config;
        if (cfg == null) return 1.0;
        String creativeId = info != null ? info.getCreativeId() : null;
        return cfg.creativeMultiplierFor(creativeId, this.boostedCreativeIds);
    }

    @Override
    public double ecpmMultiplier(@Nullable WildAdInfo info) {
        // For example, a creative multiplier of 1.2 and a network multiplier of 0.5 give 0.6.
        return creativeMultiplier(info) * adNetworkMultiplier(info);
    }

    @Override
    public double getEffectiveScore(@Nullable WildAdInfo info) {
        // A null info scores 0.0; revenue 2.0 with multiplier 0.6 scores 1.2.
        double revenue = info != null ? info.getRevenue() : 0.0;
        return revenue * ecpmMultiplier(info);
    }

    @Override
    @NotNull
    public AdScoreMultipliers multipliersFor(@Nullable WildAdInfo info) {
        double creative = creativeMultiplier(info);
        double network = adNetworkMultiplier(info);
        return new AdScoreMultipliers(creative, network, creative * network);
    }

    @Override
    public void onConfigurationChanged(@NotNull WildAdsConfig config) {
        this.config = config.getEcpmMultiplierConfig();
    }

    @Override
    public void setCreativeIds(@NotNull List<String> creativeIds) {
        List<String> ids = new ArrayList<>();
        for (String id : creativeIds) {
            if (!StringsKt.isBlank(id)) {
                ids.add(id);
            }
        }
        // Input that is empty or all blank returns without taking the lock.
        if (ids.isEmpty()) return;
        synchronized (this.creativeIdsLock) {
            this.boostedCreativeIds = SetsKt.plus(this.boostedCreativeIds, ids);
        }
    }
}

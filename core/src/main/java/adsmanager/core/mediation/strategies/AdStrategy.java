package adsmanager.core.mediation.strategies;

import adsmanager.core.configuration.AdStrategySlot;

import java.util.Set;

import dorsavan.ads.ka0;
import dorsavan.ads.pe4;
import dorsavan.ads.uh4;
import dorsavan.ads.v90;

/*
 * Identifies a full-screen placement's ad-play strategy for one opportunity.
 *
 * [substitutionSlots] lists the [AdStrategySlot]s the strategy substitutes, empty for [DEFAULT].
 */
public enum AdStrategy {
    /**
     * DEFAULT substitutes no slot; each other strategy substitutes exactly one.
     */
    DEFAULT(v90.a),
    BACK_TO_BACK_ADS(uh4.k(AdStrategySlot.BACK_TO_BACK)),
    SWAP_AD(uh4.k(AdStrategySlot.SWAP));

    /**
     * Built once from values(), so it lists the constants in declaration order.
     */
    private static final ka0 $ENTRIES = pe4.b(values());
    private final Set<AdStrategySlot> substitutionSlots;

    AdStrategy(Set<? extends AdStrategySlot> substitutionSlots) {
        // Unchecked cast; the set is only read through getSubstitutionSlots$core_release.
        this.substitutionSlots = (Set<AdStrategySlot>) substitutionSlots;
    }

    public static ka0 getEntries() {
        return $ENTRIES;
    }

    public final Set<AdStrategySlot> getSubstitutionSlots$core_release() {
        return substitutionSlots;
    }
}

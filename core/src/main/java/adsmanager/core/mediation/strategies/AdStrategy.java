/*
 * Enumerates the three ad-play strategy kinds, each bound to a fixed set of AdStrategySlot values
 * given at construction.
 */
package adsmanager.core.mediation.strategies;

import adsmanager.core.configuration.AdStrategySlot;

import java.util.Set;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlinx.serialization.internal.EnumsKt;
import kotlin.collections.SetsKt;

/*
 * Identifies a full-screen placement's ad-play strategy for one opportunity.
 *
 * [substitutionSlots] lists the [AdStrategySlot]s the strategy substitutes, empty for [DEFAULT].
 */
public enum AdStrategy {
    DEFAULT(SetsKt.emptySet()),
    /**
     * Each non-default strategy substitutes exactly one slot, so its set has a single element.
     */
    BACK_TO_BACK_ADS(SetsKt.setOf(AdStrategySlot.BACK_TO_BACK)),
    SWAP_AD(SetsKt.setOf(AdStrategySlot.SWAP));

    /**
     * Built once when the class loads, so getEntries returns the same declaration-ordered list on
     * every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final Set<AdStrategySlot> substitutionSlots;

    AdStrategy(Set<? extends AdStrategySlot> substitutionSlots) {
        // The set is stored as passed, not copied; the cast only narrows the wildcard type.
        this.substitutionSlots = (Set<AdStrategySlot>) substitutionSlots;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final Set<AdStrategySlot> getSubstitutionSlots$core_release() {
        return substitutionSlots;
    }
}

package adsmanager.core.mediation.strategies;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/*
 * The outcome/decision state an ad-play strategy reports for one opportunity. The strategy
 * passes it to [AdOpportunityParams.insertPlacementStrategyInfo].
 */
public enum AdStrategyState {
    /**
     * DefaultAdStrategy sets only PLACEMENT_AD_TYPE_NOT_READY and PLACEMENT_AD_USED, and treats
     * only the latter as success.
     */
    PLACEMENT_AD_TYPE_NOT_READY,
    ALTERNATIVE_AD_TYPE_NOT_READY,
    AD_NET_BLACKLISTED,
    PLACEMENT_AD_USED,
    SWAP_DISABLED_FOR_PLACEMENT,
    SWAP_THRESHOLD_MET,
    SWAP_THRESHOLD_NOT_MET,
    BACK_TO_BACK_DISABLED_FOR_PLACEMENT,
    BACK_TO_BACK_THRESHOLD_MET,
    BACK_TO_BACK_THRESHOLD_NOT_MET,
    BACK_TO_BACK_NOT_ENOUGH_CACHED_ADS,
    LOST_TO_RV_PRIORITY,
    FALLBACK_TO_ALTERNATIVE;

    /**
     * Built once from values(), in declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

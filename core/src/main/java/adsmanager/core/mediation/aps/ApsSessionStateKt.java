/*
 * Builds the four string analytics params that describe an APS session from an ApsConfig and an
 * ApsSessionState. sessionAnalyticsParams combines the state's string value, whether the app key
 * is non-blank, a comma-joined list of the slots whose UUIDs are set, and the test-mode flag.
 */
package adsmanager.core.mediation.aps;

import adsmanager.core.configuration.ApsConfig;

import java.util.Map;

import java.util.ArrayList;
import kotlin.collections.CollectionsKt;

import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.text.StringsKt;

/** Analytics params describing the APS session. App key is flagged by presence only, never raw. */
public final class ApsSessionStateKt {

    /**
     * Checks the slot UUIDs in the fixed order banner, leader, interstitial, rewarded, adding a
     * name only when its UUID is non-null and not blank. For example, with banner and rewarded set
     * the result is "banner,rewarded"; with none set it is an empty string.
     */
    private static final String configuredSlots(ApsConfig apsConfig) {
        ArrayList<String> slots = new ArrayList<>(10);
        String bannerSlotUuid = apsConfig.getBannerSlotUuid();
        if (bannerSlotUuid != null && !StringsKt.isBlank(bannerSlotUuid)) {
            slots.add("banner");
        }
        String leaderSlotUuid = apsConfig.getLeaderSlotUuid();
        if (leaderSlotUuid != null && !StringsKt.isBlank(leaderSlotUuid)) {
            slots.add("leader");
        }
        String interstitialSlotUuid = apsConfig.getInterstitialSlotUuid();
        if (interstitialSlotUuid != null && !StringsKt.isBlank(interstitialSlotUuid)) {
            slots.add("interstitial");
        }
        String rewardedSlotUuid = apsConfig.getRewardedSlotUuid();
        if (rewardedSlotUuid != null && !StringsKt.isBlank(rewardedSlotUuid)) {
            slots.add("rewarded");
        }
        // A limit of -1 means the list is never truncated, so the "..." marker does not appear.
        return CollectionsKt.joinToString(slots, ",", "", "", -1, "...", null);
    }

    public static final Map<String, String> sessionAnalyticsParams(ApsConfig apsConfig, ApsSessionState apsSessionState) {
        Pair pair = new Pair("aps_state", apsSessionState.getValue());
        // Only "true" or "false" goes into the map; the key's own text is never placed in it.
        Pair pair2 = new Pair("aps_app_key_present", String.valueOf(!StringsKt.isBlank(apsConfig.getAppKey())));
        String configuredSlots = configuredSlots(apsConfig);
        Pair pair3 = new Pair("aps_slots_configured", configuredSlots);
        Pair pair4 = new Pair("aps_test_mode", String.valueOf(apsConfig.getTestMode()));
        return MapsKt.mapOf(new Pair[]{pair, pair2, pair3, pair4});
    }
}

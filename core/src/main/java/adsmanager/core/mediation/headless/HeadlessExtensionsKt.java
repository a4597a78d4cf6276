/*
 * Builds simulated ad metadata for the headless mediation path from a WildAdUnitConfig: a random
 * mock ad id, a WildAdInfo whose network, revenue and ad type come from the config's fallback
 * accessors, and a map of "test_"-prefixed internal parameters that the WildAdInfo carries.
 */
package adsmanager.core.mediation.headless;

import adsmanager.core.api.AdNetwork;
import adsmanager.core.configuration.MediationId;
import adsmanager.core.configuration.WildAdUnitConfig;
import adsmanager.core.mediation.WildAdInfo;

import java.util.Map;
import java.util.UUID;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class HeadlessExtensionsKt {
    public static final String generateMockAdId() {
        return "test-ad-" + UUID.randomUUID();
    }

    public static final WildAdInfo getWildAdInfo(WildAdUnitConfig wildAdUnitConfig) {
        // Calling getClass() on the argument throws NullPointerException at once if the config is
        // null.
        wildAdUnitConfig.getClass();
        // Revenue precision is the literal "test" and the creative id is "0". The fallback network
        // name is used twice: once as the display string and once parsed into an AdNetwork.
        return new WildAdInfo(MediationId.HEADLESS, wildAdUnitConfig.networkNameWithFallback(), AdNetwork.Companion.fromString(wildAdUnitConfig.networkNameWithFallback()), wildAdUnitConfig.revenueWithFallback(), "test", wildAdUnitConfig.getAdUnitId(), getInternalParams(wildAdUnitConfig), wildAdUnitConfig.getAdType(), "0");
    }

    public static final Map<String, String> getInternalParams(WildAdUnitConfig wildAdUnitConfig) {
        wildAdUnitConfig.getClass();
        // Revenue and the playable flag go through String.valueOf so that every map value is a
        // String.
        return MapsKt.mapOf(new Pair("test_ad_unit_id", wildAdUnitConfig.getAdUnitId()), new Pair("test_network", wildAdUnitConfig.networkNameWithFallback()), new Pair("test_revenue", String.valueOf(wildAdUnitConfig.revenueWithFallback())), new Pair("test_isPlayable", String.valueOf(wildAdUnitConfig.isPlayableWithFallback())), new Pair("test_ad_type", wildAdUnitConfig.getAdType().getStringValue()));
    }
}

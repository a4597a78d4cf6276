/*
 * Turns a WildAdUnitConfig into ad metadata. getInternalParams builds a five-entry string map of
 * unit id, network, revenue, playable flag and ad type, and getWildAdInfo packages that map with
 * the same config values into a WildAdInfo.
 */
package adsmanager.core.mediation.wildMediation;

import adsmanager.core.api.AdNetwork;
import adsmanager.core.configuration.MediationId;
import adsmanager.core.configuration.WildAdUnitConfig;
import adsmanager.core.mediation.WildAdInfo;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.Pair;

public final class WildExtensionsKt {
    public static final Map<String, String> getInternalParams(@NotNull WildAdUnitConfig $this$internalParams) {
        // Revenue and the playable flag are turned into strings with String.valueOf, so every
        // value in the map is text.
        return MapsKt.mapOf(new Pair[] { new Pair("test_ad_unit_id", $this$internalParams.getAdUnitId()), new Pair("test_network", $this$internalParams.networkNameWithFallback()), new Pair("test_revenue", String.valueOf($this$internalParams.revenueWithFallback())), new Pair("test_isPlayable", String.valueOf($this$internalParams.isPlayableWithFallback())), new Pair("test_ad_type", $this$internalParams.getAdType().getStringValue()) });
    }

    /**
     *
     * This extension property converts a WildAdUnitConfig into a WildAdInfo object
     */
    public static final WildAdInfo getWildAdInfo(@NotNull WildAdUnitConfig $this$wildAdInfo) {
        final String adUnitId = $this$wildAdInfo.getAdUnitId();
        // The network name is passed both as raw text and parsed through AdNetwork.fromString. The
        // mediation id is always HEADLESS, and the literals are passed through unchanged.
        return new WildAdInfo(MediationId.HEADLESS, $this$wildAdInfo.networkNameWithFallback(), AdNetwork.Companion.fromString($this$wildAdInfo.networkNameWithFallback()), $this$wildAdInfo.revenueWithFallback(), "test", adUnitId, getInternalParams($this$wildAdInfo), $this$wildAdInfo.getAdType(), "0");
    }

}

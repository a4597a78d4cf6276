package adsmanager.core.configuration;

import adsmanager.core.api.AdNetwork;
import adsmanager.core.mediation.WildAdInfo;

import java.util.List;


import kotlin.text.StringsKt;

/**
 * Ad-network blocklist matching.
 *
 * Decides whether a blocklist term matches an ad, so that every caller
 * uses the same rules for the same config.
 */
public final class AdNetworkBlockMatcher {

    public static final AdNetworkBlockMatcher INSTANCE = new AdNetworkBlockMatcher();

    private AdNetworkBlockMatcher() {}

    /**
     * Matches one blocklist [term] against [ad] using [matchMode].
     *
     * In [NetworkMatchMode.SUBSTRING] mode:
     * - Match the human-readable [WildAdInfo.getAdNetworkName] first.
     * - If [WildAdInfo.getAdNetwork] is known, also match its raw backend token.
     * - Case-insensitive, substring.
     *
     * In [NetworkMatchMode.EXACT] mode, [term] is matched exactly against a non-blank
     * [WildAdInfo.getAdNetworkName].
     *
     * In both modes, when no name matches, [term] is also resolved through
     * [AdNetwork.Companion.fromString]; a known network equal to the ad's network matches.
     *
     * Returns `false` when [term] is blank.
     */
    private boolean matches(String term, WildAdInfo ad, NetworkMatchMode matchMode) {
        // Trimming comes first, so a term made only of whitespace counts as blank and never
        // matches, not even through the network lookup below.
        String normalized = StringsKt.trim(term).toString();
        if (normalized.length() == 0) return false;

        if (matchMode == NetworkMatchMode.SUBSTRING) {
            if (StringsKt.contains(ad.getAdNetworkName(), normalized, true)) {
                return true;
            }

            // UNKNOWN is skipped so a term cannot match the raw token of an ad whose network was
            // never resolved.
            if (ad.getAdNetwork() != AdNetwork.UNKNOWN &&
                StringsKt.contains(ad.getAdNetwork().getRawValue(), normalized, true)) {
                return true;
            }
        } else if (!StringsKt.isBlank(ad.getAdNetworkName())
            && StringsKt.equals(ad.getAdNetworkName(), normalized, true)) {
            return true;
        }

        AdNetwork network = AdNetwork.Companion.fromString(normalized);
        // The UNKNOWN check stops a term that resolves to no network from matching an ad whose
        // network is also UNKNOWN.
        return network != AdNetwork.UNKNOWN && network == ad.getAdNetwork();
    }

    /**
     * Returns the first matching blocklist [term] in declaration order, or `null` if
     * none of the entries block this ad.
     */
    public String matchedTerm(WildAdInfo ad, List<String> blocklist, NetworkMatchMode matchMode) {
        // The first match wins, so list order decides which term is reported. An empty list
        // returns null.
        for (String term : blocklist) {
            if (matches(term, ad, matchMode)) return term;
        }
        return null;
    }

    /** Returns the human-friendly network label used in block-log lines. */
    public String reportedName(WildAdInfo ad) {
        String displayName = ad.getAdNetworkName();
        // Falls back to the raw network token when the display name is blank.
        return StringsKt.isBlank(displayName) ? ad.getAdNetwork().getRawValue() : displayName;
    }
}

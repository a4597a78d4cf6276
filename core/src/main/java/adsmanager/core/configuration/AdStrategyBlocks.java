package adsmanager.core.configuration;

import adsmanager.core.api.LogLevel;
import adsmanager.core.mediation.strategies.AdStrategy;
import adsmanager.core.utils.WildLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

/**
 * Strategy-scoped ad-network blocklist helpers.
 *
 * Answers whether a network block was declared for a specific ad strategy slot
 * or for every strategy slot.
 */
public final class AdStrategyBlocks {

    public static final AdStrategyBlocks INSTANCE = new AdStrategyBlocks();

    /**
     * "all" covers every slot. It is compared after trimming and lower-casing, so " ALL " works
     * too.
     */
    private static final String ALL_TOKEN = "all";

    /** Lower-case tokens of every strategy slot, plus [ALL_TOKEN]. */
    private static final Set<String> KNOWN_TOKENS;

    static {
        List<AdStrategySlot> slots = new ArrayList<>();
        // Built once at class load from the slots each strategy declares. Slots shared by several
        // strategies collapse into one token in the set.
        for (AdStrategy strategy : (Iterable<AdStrategy>) AdStrategy.getEntries()) {
            CollectionsKt.addAll(slots, strategy.getSubstitutionSlots$core_release());
        }
        List<String> tokens = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(slots, 10));
        for (AdStrategySlot slot : slots) {
            // Locale.ROOT keeps the result independent of the device locale, so "backToBack"
            // becomes "backtoback" everywhere.
            tokens.add(slot.getToken().toLowerCase(Locale.ROOT));
        }
        KNOWN_TOKENS = SetsKt.plus(CollectionsKt.toSet(tokens), ALL_TOKEN);
    }

    private AdStrategyBlocks() {}

    /**
     * Returns true only when [blocklistTerm] is exactly "all" or equal to [slot]'s
     * token.
     */
    private boolean coversSlot(String blocklistTerm, AdStrategySlot slot) {
        // The comparison ignores surrounding whitespace and case, so " BackToBack " covers
        // BACK_TO_BACK.
        String normalized = StringsKt.trim(blocklistTerm).toString().toLowerCase(Locale.ROOT);
        return normalized.equals(ALL_TOKEN) || normalized.equals(slot.getToken().toLowerCase(Locale.ROOT));
    }

    /**
     * Returns the network names whose configured blocklist covers [slot].
     *
     * Keys keep the map's order; the list is not sorted.
     */
    public List<String> blockedNetworkTerms(Map<String, ? extends List<String>> blocklistByNetwork, AdStrategySlot slot) {
        LinkedHashMap<String, List<String>> blocked = new LinkedHashMap<>();

        for (Map.Entry<String, ? extends List<String>> entry : blocklistByNetwork.entrySet()) {
            // Stops at the first covering term, so each network is added once no matter how many
            // of its terms cover the slot.
            for (String term : entry.getValue()) {
                if (INSTANCE.coversSlot(term, slot)) {
                    // Only the keys are returned. The stored list is never read.
                    blocked.put(entry.getKey(), entry.getValue());
                    break;
                }
            }
        }

        return CollectionsKt.toList(blocked.keySet());
    }

    /** Returns distinct authored tokens that this runtime cannot recognize. */
    public List<String> unrecognizedTokens(Map<String, ? extends List<String>> blocklistByNetwork) {
        List<String> raw = new ArrayList<>();
        for (List<String> networkTerms : blocklistByNetwork.values()) {
            CollectionsKt.addAll(raw, networkTerms);
        }
        List<String> terms = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(raw, 10));
        for (String term : raw) {
            // Terms are trimmed before lookup, so blank entries are skipped and reported tokens
            // carry no surrounding whitespace. Their original case is kept.
            terms.add(StringsKt.trim(term).toString());
        }
        List<String> unknown = new ArrayList<>();
        for (String term : terms) {
            // The lookup is lower-cased, so "SWAP" counts as known, while "swapp" is reported.
            if (!term.isEmpty() && !KNOWN_TOKENS.contains(term.toLowerCase(Locale.ROOT))) {
                unknown.add(term);
            }
        }
        // Duplicates are compared case-sensitively after trimming, so "Foo" and "foo" are both
        // reported.
        return CollectionsKt.toList(CollectionsKt.distinct(unknown));
    }

    /**
     * Emits a warning for unknown tokens in the strategy-scoped blocklist.
     *
     * Unknown tokens are otherwise ignored; both lists in the message are sorted.
     */
    public void warnUnrecognizedTokens(Map<String, ? extends List<String>> blocklistByNetwork) {
        List<String> unknown = unrecognizedTokens(blocklistByNetwork);
        // Nothing is logged when the map is empty or every token is known.
        if (unknown.isEmpty()) return;

        WildLogger.INSTANCE.log(
            String.join("", 
                "[Config] adNetworksBlockedFromStrategies ignoring unsupported strategy tokens=",
                CollectionsKt.joinToString(CollectionsKt.sorted(unknown), ",", "", "", -1, "...", null),
                " supported=",
                CollectionsKt.joinToString(CollectionsKt.sorted(KNOWN_TOKENS), ",", "", "", -1, "...", null)
            ),
            LogLevel.WARNING
        );
    }
}

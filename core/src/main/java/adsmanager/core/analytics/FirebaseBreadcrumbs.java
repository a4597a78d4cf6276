/*
 * Turns an analytics event name and its string parameters into one Crashlytics breadcrumb line.
 * render first drops every key that isRedacted matches. It then splits the remaining pairs into
 * pinned pairs, taken in PRIORITY_KEYS order, and the other pairs, sorted by key through a
 * TreeMap. The sorted pairs come first and the pinned ones last, each written as key=value and
 * joined by single spaces. The line starts with a bracketed tag and the event name and is cut to
 * MAX_LINE_CHARS; the class keeps no per-call state, so the shared INSTANCE serves every caller.
 */
package adsmanager.core.analytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.Pair;
import kotlin.text.StringsKt;


/**
 * Formatter for the Crashlytics breadcrumb log line: drops redacted keys,
 * writes the other keys sorted, then the priority keys, and caps the line
 * at {@link #MAX_LINE_CHARS} characters.
 */
public final class FirebaseBreadcrumbs {

    /**
     * Applied last through take, so the cap also counts the tag and the event name. A long value
     * can be cut mid-pair, and no ellipsis marker is added.
     */
    public static final int MAX_LINE_CHARS = 512;

    /**
     * Used only for the line without parameters; the parameter branch of render spells the same
     * tag inline, so changing this constant alone changes only that form.
     */
    private static final String PREFIX = "[wild-ads]";

    public static final FirebaseBreadcrumbs INSTANCE = new FirebaseBreadcrumbs();

    /**
     * Event names exposed through getDEFAULT_EVENTS; render does not consult this list and formats
     * any event name it is given.
     */
    private static final List<String> DEFAULT_EVENTS = CollectionsKt.listOf(new String[]{
            "ads:view-attempt",
            "ads:view-start",
            "ads:view-click",
            "ads:view-close",
            "ads:initialization-start",
            "ads:initialization-success",
            "ads:initialization-fail",
            "ads:mediation-initialization-start",
            "ads:mediation-initialization-success",
            "ads:mediation-initialization-fail"
    });

    /**
     * The order here sets the order of the pinned pairs at the end of the line, whatever the order
     * of the input map. Keys listed here never appear among the sorted pairs.
     */
    private static final List<String> PRIORITY_KEYS = CollectionsKt.listOf(new String[]{
            "placement",
            "placement_ad_type",
            "type",
            "provider",
            "creative_id",
            "mediation",
            "selected_strategy",
            "opportunity_id",
            "error_code",
            "failure_reason",
            "initialization_duration"
    });

    private FirebaseBreadcrumbs() {}

    /** Used by the join transform to format a single key/value pair. */
    public static CharSequence pairToText(Pair pair) {
        return renderPair(pair);
    }

    public final List<String> getDEFAULT_EVENTS() {
        return DEFAULT_EVENTS;
    }

    /**
     * The first four checks go through StringsKt.contains; only player_id needs an exact,
     * case-sensitive match.
     */
    private boolean isRedacted(String key) {
        // The substring checks pass false for ignoreCase, so they match case-sensitively:
        // "bid_floor_usd" is dropped but "ECPM" is kept. player_id is dropped only on an exact
        // match, so "player_id_hash" stays.
        return StringsKt.contains(key, "revenue", false)
                || StringsKt.contains(key, "bid_floor", false)
                || StringsKt.contains(key, "bid_ceiling", false)
                || StringsKt.contains(key, "ecpm", false)
                || key.equals("player_id");
    }

    private static CharSequence renderPair(Pair p) {
        Object first = p.getFirst();
        Object second = p.getSecond();
        // String concatenation prints a null value as "null" and escapes nothing, so a value
        // containing spaces or '=' appears verbatim in the line.
        return first + "=" + second;
    }

    public final String render(String eventName, Map<String, String> params) {
        Map<String, String> filtered = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!isRedacted(e.getKey())) {
                filtered.put(e.getKey(), e.getValue());
            }
        }

        Iterable<String> pinnedKeys = PRIORITY_KEYS;
        List<Pair> pinned = new ArrayList<Pair>();
        for (String k : pinnedKeys) {
            // A null result covers both an absent key and a null value. A priority key with a null
            // value is therefore dropped entirely: it is not pinned here, and the check below
            // keeps it out of the sorted rest.
            String v = filtered.get(k);
            Pair p = v == null ? null : new Pair(k, v);
            if (p != null) {
                pinned.add(p);
            }
        }
        Map<String, String> remaining = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e2 : filtered.entrySet()) {
            if (!PRIORITY_KEYS.contains(e2.getKey())) {
                remaining.put(e2.getKey(), e2.getValue());
            }
        }
        // TreeMap orders keys by natural String order, which is case-sensitive, so "Zone" sorts
        // before "alpha".
        TreeMap<String, String> sorted = new TreeMap<String, String>(remaining);
        List<Pair> remainingPairs = new ArrayList<Pair>(sorted.size());
        for (Map.Entry<String, String> e3 : sorted.entrySet()) {
            remainingPairs.add(new Pair(e3.getKey(), e3.getValue()));
        }
        // Example: {zeta=1, placement=main, alpha=2, ecpm_usd=0.4} yields alpha=2 zeta=1
        // placement=main; ecpm_usd was already removed by the redaction filter.
        List<Pair> ordered = CollectionsKt.plus(remainingPairs, pinned);

        // A limit of -1 means no element limit, so the "..." marker is never used; the length is
        // bounded only by the take below.
        String paramPart = CollectionsKt.joinToString(ordered, " ", "", "", -1, "...", p -> pairToText((Pair) p));
        // With no surviving parameters the line is just the tag and the event name, with no
        // trailing space, e.g. "[wild-ads] ads:view-start".
        String line = paramPart.length() == 0
                ? PREFIX + " " + eventName
                : String.join("", "[wild-ads] ", eventName, " ", paramPart);

        return StringsKt.take(line, MAX_LINE_CHARS);
    }
}

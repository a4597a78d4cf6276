/*
 * Enumerates the possible outcomes of one APS bid attempt. Each outcome carries a fixed lowercase
 * string, which getValue returns.
 */
package adsmanager.core.mediation.aps;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Outcome of one APS bid attempt. */
public enum ApsBidResult {
    RESPONSE("response"),
    ERROR("error"),
    STALLED("stalled"),
    SDK_THREW("sdk_threw"),
    NOT_ATTEMPTED("not_attempted");

    /**
     * Built once from values(), so getEntries returns the same list object on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String value;

    ApsBidResult(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

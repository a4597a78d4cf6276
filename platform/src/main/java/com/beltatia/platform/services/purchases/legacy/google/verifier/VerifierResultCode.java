/*
 * Lists the three outcomes of a receipt verification attempt and exposes them as a cached
 * EnumEntries list.
 */
package com.beltatia.platform.services.purchases.legacy.google.verifier;
import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;


public enum VerifierResultCode {
    SUCCESS,
    KEEP_TRYING,
    FAILURE;

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
}

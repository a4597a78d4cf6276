/*
 * Lists the two store kinds. getEntries returns a single list built from values() when the class
 * loads.
 */
package com.beltatia.platform.services.purchases;
import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;


public enum PurchasesStoreType {
    GOOGLE,
    FLEXION;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }

}

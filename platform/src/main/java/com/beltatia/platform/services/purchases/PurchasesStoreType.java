package com.beltatia.platform.services.purchases;

import dorsavan.ads.CollectionWrappers;
import dorsavan.ads.EnumEntries;

public enum PurchasesStoreType {
    GOOGLE,
    FLEXION;

    /**
     * Built once from values(), so repeated reads do not copy the array again.
     */
    private static final EnumEntries entries = CollectionWrappers.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }

}

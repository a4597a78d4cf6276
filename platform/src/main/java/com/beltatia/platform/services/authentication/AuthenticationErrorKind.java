package com.beltatia.platform.services.authentication;

import dorsavan.ads.CollectionWrappers;
import dorsavan.ads.EnumEntryList;

public enum AuthenticationErrorKind {
    CREATE("create"),
    AUTHENTICATE("authenticate"),
    SWITCH_ACCOUNT("switch");

    private static final EnumEntryList $ENTRIES = CollectionWrappers.entriesOf(values());
    /**
     * Lowercase raw form. SWITCH_ACCOUNT maps to "switch", not to its constant name.
     */
    private final String rawName;

    AuthenticationErrorKind(String rawName) { this.rawName = rawName; }

    public static EnumEntryList getEntries() { return $ENTRIES; }

    public final String getRawName() { return rawName; }
}

package com.beltatia.platform.services.singular;

import dorsavan.ads.ka0;
import dorsavan.ads.pe4;

public enum PlatformSingularFailure {
    ALREADY_INITIALIZED;

    private static final ka0 ENTRIES = pe4.b(values());

    public static ka0 getEntries() {
        return ENTRIES;
    }

    private PlatformSingularFailure() {
    }
}

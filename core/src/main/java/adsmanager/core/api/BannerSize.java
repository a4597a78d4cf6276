package adsmanager.core.api;

import dorsavan.ads.ka0;
import dorsavan.ads.pe4;

public enum BannerSize {
    /**
     * Declaration order sets ordinal() and the order of values() and entries.
     */
    BANNER, LARGE, MEDIUM_RECTANGLE, SMART;

    private static final ka0 entries = pe4.b(values());

    public static ka0 getEntries() {
        return entries;
    }
}

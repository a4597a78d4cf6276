package adsmanager.core.api;

import dorsavan.ads.ka0;
import dorsavan.ads.pe4;

public enum BannerPosition {
    /**
     * Declaration order sets ordinal() and the order of values() and entries.
     */
    TOP, BOTTOM, RIGHT, LEFT, TOP_RIGHT, TOP_LEFT;

    private static final ka0 entries = pe4.b(values());

    public static ka0 getEntries() {
        return entries;
    }
}

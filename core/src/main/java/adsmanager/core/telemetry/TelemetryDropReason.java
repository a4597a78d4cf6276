package adsmanager.core.telemetry;

import dorsavan.ads.ka0;
import dorsavan.ads.pe4;

/**
 * Reasons telemetry gets dropped; getEntries returns them in declaration order.
 */
public enum TelemetryDropReason {
    SERIES_CAP,
    TAG_REJECTED,
    SPOOL_FULL,
    SPOOL_EXPIRED,
    FLUSH_FAILED_PERMANENTLY;

    private static final ka0 $ENTRIES = pe4.b(values());

    public static ka0 getEntries() {
        return $ENTRIES;
    }
}

/*
 * Enumerates telemetry error codes, each tied to a fixed source category returned by getSource.
 * Several codes share a category: CONFIG_DECODE_FAILED and CONFIG_API_RESPONSE_ERROR both map to
 * "config", and five codes map to "mediation". getEntries lists all eleven in declaration order.
 */
package adsmanager.core.telemetry;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TelemetryErrorCode {
    INVALID_PLAYER_ID_INIT("init"),
    INVALID_PLAYER_ID_UPDATE("init"),
    CONFIG_DECODE_FAILED("config"),
    CONFIG_API_RESPONSE_ERROR("config"),
    WEBVIEW_PRELOAD_FAILED("mediation"),
    MAX_CONFIG_MISSING("mediation"),
    LEVELPLAY_CONFIG_MISSING("mediation"),
    X3M_CONFIG_MISSING("mediation"),
    APS_INIT_FAILED("mediation"),
    SINGULAR_REVENUE_FAILED("analytics"),
    FIREBASE_IMPRESSION_FAILED("analytics");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String source;

    private TelemetryErrorCode(String source) {
        this.source = source;
    }

    public final String getSource() {
        return this.source;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

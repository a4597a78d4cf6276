package adsmanager.core.telemetry;

import dorsavan.ads.ka0;
import dorsavan.ads.pe4;

/**
 * Each code carries the source area that reported it. Several codes share one area; for example,
 * both player-id codes report "init".
 */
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

    private static final ka0 $ENTRIES = pe4.b(values());
    private final String source;

    private TelemetryErrorCode(String source) {
        this.source = source;
    }

    public final String getSource() {
        return this.source;
    }

    public static ka0 getEntries() {
        return $ENTRIES;
    }
}

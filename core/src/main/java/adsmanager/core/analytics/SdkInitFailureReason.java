/*
 * Lists why SDK initialization failed. Each constant carries a snake_case string that getValue
 * returns for reporting, and getEntries exposes all six constants in declaration order.
 */
package adsmanager.core.analytics;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Reasons reported when SDK initialization fails. */
public enum SdkInitFailureReason {
    INVALID_PLAYER_ID("invalid_player_id"),
    NO_CONFIG_NO_CACHE("no_config_no_cache"),
    CONFIG_DECODE_ERROR("config_decode_error"),
    CONFIG_NOT_FOUND("config_not_found"),
    MEDIATION_INIT_FAILED("mediation_init_failed"),
    CONFIG_FETCH_ATTEMPT_FAILED("config_fetch_attempt_failed");

    /**
     * Built once from values() when the enum initializes, so every getEntries call returns the
     * same list.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    private final String value;

    SdkInitFailureReason(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public String getValue() {
        return value;
    }
}

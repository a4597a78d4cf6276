package adsmanager.core.configuration;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Triggers for configuration fetching.
 */
public enum ConfigFetchTrigger {

    /**
     * Initial configuration fetch.
     */
    INIT("init"),

    /**
     * Recovery trigger.
     */
    RECOVERY("recovery"),

    /**
     * Player change trigger.
     */
    PLAYER_CHANGE("player_change"),

    /**
     * Parameter change trigger.
     */
    PARAMS_CHANGE("params_change");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String value;

    /**
     * The value is a separate snake_case string, so renaming a constant leaves getValue unchanged.
     */
    ConfigFetchTrigger(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public String getValue() {
        return value;
    }
}

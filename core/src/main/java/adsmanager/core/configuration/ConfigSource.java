package adsmanager.core.configuration;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Where the active [WildAdsConfig] came from.
 *
 * - `REMOTE` — fetched remotely.
 * - `DISK_CACHE` — restored from the disk cache.
 * - `DEFAULT` — the default configuration.
 */
public enum ConfigSource {
    REMOTE("remote"),
    DISK_CACHE("disk_cache"),
    DEFAULT("default");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String value;

    /**
     * The value is snake_case and independent of the constant name.
     */
    ConfigSource(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public String getValue() {
        return value;
    }
}

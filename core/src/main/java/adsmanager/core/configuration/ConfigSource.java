package adsmanager.core.configuration;

import dorsavan.ads.CollectionWrappers;
import dorsavan.ads.EnumEntries;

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

    private static final EnumEntries $ENTRIES = CollectionWrappers.enumEntries(values());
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

/*
 * Holds a fixed set of six config parameter keys, reached through the INSTANCE singleton's getter.
 */
package adsmanager.core.configuration;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class ConfigParams {
    public static final ConfigParams INSTANCE = new ConfigParams();

    /**
     * The private constructor leaves INSTANCE as the only instance.
     */
    private ConfigParams() {}

    /**
     * Keys are exact strings, and Set lookups match them case-sensitively.
     */
    private static final Set<String> ALLOWED_KEYS = SetsKt.setOf(new String[]{
        "attribution_source",
        "attribution_campaign",
        "attribution_campaign_id",
        "attribution_creative",
        "system_memory_size",
        "gpu_name"
    });

    /**
     * Returns the same shared set on every call, not a copy.
     */
    public Set<String> getALLOWED_KEYS() {
        return ALLOWED_KEYS;
    }
}

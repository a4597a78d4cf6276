package adsmanager.core.internal;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * What originated a load attempt. [value] is the snake_case string form
 * of the trigger.
 */
public enum LoadTrigger {
    /**
     * Each constant carries an explicit string, so renaming a constant does not change its value.
     */
    INITIALIZATION("initialization"),

    /** First load of phased initialization. */
    PHASED_INITIAL("phased_initial"),

    /** Automatic retry after a failed load. */
    RETRY_AFTER_FAILURE("retry_after_failure"),

    /** Cache reload after an ad was closed. */
    RELOAD_AFTER_CLOSE("reload_after_close"),

    /** Cache reload after a display failure. */
    RELOAD_AFTER_DISPLAY_FAILURE("reload_after_display_failure"),

    /** Refill after a cache miss. */
    CACHE_MISS("cache_miss"),

    /** Explicit caller-driven load. */
    EXPLICIT("explicit"),

    /** Caller-started manual cache stream. */
    MANUAL_CACHE_START("manual_cache_start"),

    /** Reload after a configuration change. */
    CONFIG_CHANGE("config_change"),

    /** App returned to the foreground. */
    APP_FOREGROUND("app_foreground"),

    /** Replaces a loaded ad that has expired. */
    EXPIRED_RELOAD("expired_reload"),

    /** Retry of an expiry reload that failed. */
    RELOAD_AFTER_EXPIRY_FAILURE("reload_after_expiry_failure");

    /** Snake_case string form of the trigger. */
    private final String value;

    LoadTrigger(String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }

    /**
     * Built once from values(), so getEntries does not copy the array on every call.
     */
    private static final EnumEntries ENTRIES =
            EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}

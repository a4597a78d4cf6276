package com.beltatia.platform_unity.platform;

import com.beltatia.platform.api.PlatformEnvironment;

import java.util.Locale;
import java.util.Objects;

/**
 * Resolves a {@link PlatformEnvironment} by its case-insensitive string form.
 * Returns null for anything that matches no environment.
 */
public final class PlatformEnvironmentResolutionKt {
    public static final PlatformEnvironment resolvePlatformEnvironment(String str) {
        // The root locale keeps lowercasing independent of device language, for example the
        // dotless i in Turkish. A null argument throws NullPointerException.
        String lowercase = str.toLowerCase(Locale.ROOT);
        // The first environment whose lowercase form matches wins.
        for (PlatformEnvironment it : PlatformEnvironment.values()) {
            if (Objects.equals(it.toLowercaseString(), lowercase)) {
                return it;
            }
        }
        return null;
    }
}

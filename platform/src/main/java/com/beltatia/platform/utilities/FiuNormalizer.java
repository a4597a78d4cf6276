package com.beltatia.platform.utilities;

import java.util.Locale;

import kotlin.text.StringsKt;

public final class FiuNormalizer {
    public static final FiuNormalizer INSTANCE = new FiuNormalizer();

    private FiuNormalizer() {
    }

    /**
     * A null value yields an empty string; a blank value is returned as is, and others are lowercased
     * with the root locale.
     */
    public final String normalize(String value) {
        if (value == null) {
            return "";
        }
        if (StringsKt.isBlank(value)) {
            return value;
        }
        Locale locale = Locale.ROOT;
        return value.toLowerCase(locale);
    }
}

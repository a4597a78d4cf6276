package com.beltatia.platform.utilities;

import java.util.Locale;

import dorsavan.ads.e22;
import dorsavan.ads.pi;

public final class FiuNormalizer {
    public static final FiuNormalizer INSTANCE = new FiuNormalizer();

    private FiuNormalizer() {
    }

    /**
     * A null value yields an empty string; other values are returned as is when e22.d0 accepts
     * them.
     */
    public final String normalize(String value) {
        if (value == null) {
            return "";
        }
        if (e22.d0(value)) {
            return value;
        }
        Locale locale = Locale.ROOT;
        return pi.n(locale, value, locale);
    }
}

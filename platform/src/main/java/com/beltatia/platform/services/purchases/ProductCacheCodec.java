/*
 * Escapes, splits and unescapes text for the product cache. escape puts a backslash before each
 * backslash, ';' and '|'. split cuts on one separator but keeps each escape pair whole, and
 * unescape then drops the escapes. Splitting must run on escaped text before unescaping, or a
 * separator inside a value would cut it. For example "a;b" escapes to "a\;b", splitting on ';'
 * gives one part "a\;b", and unescaping gives "a;b".
 */
package com.beltatia.platform.services.purchases;

import java.util.ArrayList;
import java.util.List;
import kotlin.text.StringsKt;


/**
 * Escaping codec for the product cache, whose fields are separated by ';' and
 * products by '|'.
 */
public final class ProductCacheCodec {
    public static final ProductCacheCodec INSTANCE = new ProductCacheCodec();

    private static final char PRODUCT_SEPARATOR = '|';
    private static final char FIELD_SEPARATOR = ';';
    private static final char ESCAPE = '\\';

    private ProductCacheCodec() {}

    public final String escape(String value) {
        value.getClass();

        // The value is only copied once a character that needs escaping is found.
        for (int index = 0; index < value.length(); ++index) {
            char current = value.charAt(index);
            if (current != ESCAPE && current != FIELD_SEPARATOR && current != PRODUCT_SEPARATOR) {
                continue;
            }
            // Once one special character is seen, the whole value is rebuilt from index 0. The
            // capacity is only a starting size; the builder grows if more escapes are needed.
            StringBuilder builder = new StringBuilder(value.length() + 1);
            int length = value.length();

            for (int i = 0; i < length; ++i) {
                char c = value.charAt(i);
                if (c == ESCAPE || c == FIELD_SEPARATOR || c == PRODUCT_SEPARATOR) {
                    builder.append(ESCAPE);
                }

                builder.append(c);
            }

            return builder.toString();
        }
        return value;
    }

    public final List<String> split(String string, char separator) {
        string.getClass();

        ArrayList<String> parts = new ArrayList<>();
        boolean escaping = false;
        StringBuilder builder = new StringBuilder();
        int length = string.length();

        // An escape and the character after it are both kept, so an escaped separator never splits
        // and unescape can decode the part later.
        for (int i = 0; i < length; ++i) {
            char c = string.charAt(i);
            if (escaping) {
                builder.append(c);
                escaping = false;
            } else if (c == ESCAPE) {
                builder.append(c);
                escaping = true;
            } else if (c == separator) {
                parts.add(builder.toString());
                builder.setLength(0);
            } else {
                builder.append(c);
            }
        }

        // The last part is always added, so "" gives [""] and "a|" split on '|' gives ["a", ""].
        parts.add(builder.toString());
        return parts;
    }

    public final String unescape(String value) {
        value.getClass();

        // Without any backslash the same string is returned unchanged.
        if (!StringsKt.contains(value, ESCAPE, false)) {
            return value;
        } else {
            StringBuilder builder = new StringBuilder(value.length());
            boolean escaping = false;

            int length = value.length();
            for (int i = 0; i < length; ++i) {
                char c = value.charAt(i);
                if (escaping) {
                    builder.append(c);
                    escaping = false;
                } else if (c == ESCAPE) {
                    escaping = true;
                } else {
                    builder.append(c);
                }
            }

            // A trailing lone backslash, which escape never produces, is kept rather than dropped,
            // so "ab\" unescapes to "ab\".
            if (escaping) {
                builder.append(ESCAPE);
            }

            return builder.toString();
        }
    }
}

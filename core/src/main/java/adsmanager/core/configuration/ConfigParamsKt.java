package adsmanager.core.configuration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ConfigParamsKt {
    /**
     * Merges `key=value` params with overrides.
     *
     * - Params whose key is in [overrides] are dropped.
     * - The overrides, with URL-encoded values, are placed before the remaining params.
     * - If [overrides] is empty, [params] is returned as-is.
     */
    public static List<String> applyConfigParamOverrides(List<String> params, Map<String, String> overrides) {
        try {
            // Returns the same list instance, not a copy.
            if (overrides.isEmpty()) {
                return params;
            }
            List<String> kept = new ArrayList<>();
            for (String param : params) {
                // Only the text before '=' is compared, so "a=1" is dropped when overrides has the
                // key "a".
                if (!overrides.keySet().contains(StringsKt.substringBefore(param, '=', param))) {
                    kept.add(param);
                }
            }

            List<String> encoded = new ArrayList<>(overrides.size());
            for (Map.Entry<String, String> entry : overrides.entrySet()) {
                // Only values are encoded, and keys go in as-is. A space in a value becomes "+".
                encoded.add(entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8"));
            }

            return CollectionsKt.plus(encoded, kept);
        } catch (Throwable thrown) {
            // Rethrows unchanged, including the checked UnsupportedEncodingException that encode
            // declares.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows [thrown] without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

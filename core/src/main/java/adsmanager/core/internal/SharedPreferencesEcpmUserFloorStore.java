/*
 * Persists each ad type's ECPM series in a private SharedPreferences file, as one comma-joined
 * string under a key made from a fixed prefix and the ad type's string value, and parses it back
 * on load.
 */
package adsmanager.core.internal;

import adsmanager.core.api.AdType;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;


import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.text.StringsKt;

/**
 * SharedPreferences-backed store for the {@code ecpm_user_floor} strategy.
 * Values are persisted comma-joined as one string per ad type.
 */
public final class SharedPreferencesEcpmUserFloorStore implements EcpmUserFloorStore {

    public SharedPreferencesEcpmUserFloorStore(@NotNull Context context) {
        // Uses the application context, so the store does not keep a shorter-lived context alive.
        this.prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @NotNull
    private final android.content.SharedPreferences prefs;

    @NotNull
    private String key(@NotNull AdType adType) {
        return KEY_PREFIX + adType.getStringValue();
    }

    @Override
    @NotNull
    public List<Double> load(@NotNull AdType adType) {
        String key = key(adType);
        String raw = prefs.getString(key, null);
        if (raw != null) {
            ArrayList<Double> values = new ArrayList<>();
            // Parts that do not parse as doubles are dropped silently, so "1.5,abc,2" loads as
            // [1.5, 2.0]; a saved empty series splits to one empty part and loads as an empty
            // list.
            for (String part : (Iterable<String>) StringsKt.split(raw, new String[]{SEPARATOR}, false, 0)) {
                Double value = StringsKt.toDoubleOrNull(part);
                if (value != null) {
                    values.add(value);
                }
            }
            return values;
        }
        // A key that was never written loads as an empty list.
        return CollectionsKt.emptyList();
    }

    @Override
    public void save(@NotNull AdType adType, @NotNull List<Double> series) {
        String key = key(adType);
        // A limit of -1 writes every element with no prefix or suffix, so [1.5, 2.0] becomes
        // "1.5,2.0". apply updates the in-memory preferences at once and writes to disk in the
        // background.
        prefs.edit()
                .putString(key, CollectionsKt.joinToString((Iterable<Double>) series, SEPARATOR, "", "", -1, "...", null))
                .apply();
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    private static final String KEY_PREFIX = "history_";
    private static final String SEPARATOR = ",";
    private static final String PREFS_NAME = "wild_ads_ecpm_user_floor";
}

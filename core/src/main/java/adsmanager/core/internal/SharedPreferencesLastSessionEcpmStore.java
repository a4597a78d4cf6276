package adsmanager.core.internal;

import adsmanager.core.api.AdType;

import android.content.Context;
import android.content.SharedPreferences;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * SharedPreferences-backed {@link LastSessionEcpmStore}, so the eCPMs of this session seed the
 * bid floors of the next one.
 */
public final class SharedPreferencesLastSessionEcpmStore implements LastSessionEcpmStore {
    private static final String PREFS_NAME = "WildAds_LastSessionEcpm";
    private static final String SHOWN_PREFIX = "shown_";
    private static final String CACHED_PREFIX = "cached_";
    private static final String SHOWN_ANY_TYPE = "shown_any_type";

    @NotNull
    private final SharedPreferences prefs;

    public SharedPreferencesLastSessionEcpmStore(@NotNull Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Nullable
    private Double read(String key) {
        // Stored as the raw bits of the double; a missing key is null.
        return prefs.contains(key) ? Double.longBitsToDouble(prefs.getLong(key, 0L)) : null;
    }

    private void write(String key, double ecpm) {
        prefs.edit().putLong(key, Double.doubleToRawLongBits(ecpm)).apply();
    }

    @Override
    @Nullable
    public Double loadShown(@NotNull AdType adType) {
        return read(SHOWN_PREFIX + adType.getStringValue());
    }

    @Override
    public void saveShown(@NotNull AdType adType, double ecpm) {
        write(SHOWN_PREFIX + adType.getStringValue(), ecpm);
    }

    @Override
    @Nullable
    public Double loadShownAnyType() {
        return read(SHOWN_ANY_TYPE);
    }

    @Override
    public void saveShownAnyType(double ecpm) {
        write(SHOWN_ANY_TYPE, ecpm);
    }

    @Override
    @Nullable
    public Double loadCached(@NotNull AdType adType) {
        return read(CACHED_PREFIX + adType.getStringValue());
    }

    @Override
    public void saveCached(@NotNull AdType adType, double ecpm) {
        write(CACHED_PREFIX + adType.getStringValue(), ecpm);
    }
}

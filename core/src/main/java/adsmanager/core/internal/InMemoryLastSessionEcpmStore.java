/*
 * Holds, in memory only, the latest shown and cached ECPM per ad type, plus one shown ECPM that
 * belongs to no type. Each save overwrites the earlier value for its key, and a load returns null
 * until that key has been saved.
 */
package adsmanager.core.internal;

import adsmanager.core.api.AdType;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** In-memory {@link LastSessionEcpmStore}. */
public final class InMemoryLastSessionEcpmStore implements LastSessionEcpmStore {
    /**
     * Kept apart from the cached map, so a cached value never answers a shown lookup for the same
     * ad type.
     */
    @NotNull private final Map<AdType, Double> shown = new LinkedHashMap<>();
    @NotNull private final Map<AdType, Double> cached = new LinkedHashMap<>();
    /**
     * Stays null until saveShownAnyType is called; saveShown never updates it.
     */
    @Nullable private Double shownAnyType;

    @Override
    @Nullable
    public Double loadCached(@NotNull AdType adType) {
        return cached.get(adType);
    }

    @Override
    @Nullable
    public Double loadShown(@NotNull AdType adType) {
        return shown.get(adType);
    }

    @Override
    @Nullable
    public Double loadShownAnyType() {
        return shownAnyType;
    }

    @Override
    public void saveCached(@NotNull AdType adType, double ecpm) {
        cached.put(adType, ecpm);
    }

    @Override
    public void saveShown(@NotNull AdType adType, double ecpm) {
        shown.put(adType, ecpm);
    }

    @Override
    public void saveShownAnyType(double ecpm) {
        this.shownAnyType = ecpm;
    }
}

package adsmanager.core.internal;

import adsmanager.core.api.AdType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores the latest shown and cached ECPMs, per ad type and for any ad type.
 */
public interface LastSessionEcpmStore {

    /** Per-ad-type shown ECPM, or null when no data. */
    @Nullable Double loadShown(@NotNull AdType adType);

    /** Updates the per-ad-type shown ECPM (overwrites prior). */
    void saveShown(@NotNull AdType adType, double ecpm);

    /** Any-ad-type shown ECPM, or null when none was recorded. */
    @Nullable Double loadShownAnyType();

    /** Updates the any-ad-type shown ECPM. */
    void saveShownAnyType(double ecpm);

    /** Per-ad-type cached ECPM, or null when no data. */
    @Nullable Double loadCached(@NotNull AdType adType);

    /** Updates the per-ad-type cached ECPM (overwrites prior). */
    void saveCached(@NotNull AdType adType, double ecpm);
}

package adsmanager.core.internal;

import adsmanager.core.api.AdType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Per-ad-type store of user ECPM samples backing the
 * {@code ecpm_user_floor} bid-floor strategy.
 */
public interface EcpmUserFloorStore {
    /** Persisted user-ECPM series for [adType]. */
    @NotNull List<Double> load(@NotNull AdType adType);

    /** Persists [series] for [adType]. */
    void save(@NotNull AdType adType, @NotNull List<Double> series);
}

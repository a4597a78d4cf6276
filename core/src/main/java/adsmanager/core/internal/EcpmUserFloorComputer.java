package adsmanager.core.internal;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.collections.CollectionsKt;

/**
 * Percentile and warmup math for the {@code ecpm_user_floor} strategy.
 * Given a series of user ECPM values it returns the bid floor, or
 * {@code null} while the history is still too short. No I/O, no state.
 *
 * <p>Floor = {@code multiplierPercent / 100 × percentile(series, percentile)} once
 * {@code series.size() >= minHistory}. The percentile is linear-interpolated over
 * the ascending series (p of 0.0 = min, 0.25 = Q1, 0.5 = median).
 */
public final class EcpmUserFloorComputer {
    @NotNull
    public static final EcpmUserFloorComputer INSTANCE = new EcpmUserFloorComputer();

    private EcpmUserFloorComputer() {}

    /**
     * @return the floor CPM, or null when the history is not yet long enough
     * or the percentile is ≤ 0.
     */
    @Nullable
    public final Double computeFloor(
            @NotNull List<Double> series,
            double percentile,
            int minHistory,
            int multiplierPercent) {
        // A percentile of 0 or below turns the floor off even when there is enough history.
        if (percentile <= 0.0) return null;
        if (series.size() < minHistory) return null;
        // For example, multiplierPercent 80 applied to a value of 2.0 gives 1.6. An empty series
        // with minHistory 0 gives 0.0.
        return (multiplierPercent / 100.0) * userValueAt(percentile, series);
    }

    /**
     * Linear-interpolated value at quantile {@code p} (0..1) of the series
     * after ascending sort, or 0.0 for an empty series.
     */
    public final double userValueAt(double p, @NotNull List<Double> series) {
        List<Double> sorted = CollectionsKt.sorted((Iterable<Double>) series);
        if (CollectionsKt.firstOrNull(sorted) == null) return 0.0;
        if (sorted.size() == 1) return sorted.get(0);
        // For example, p 0.5 over [1, 2, 3, 4] gives idx 1.5, lo 1, hi 2, frac 0.5, so the result
        // is 2.5.
        double idx = p * (sorted.size() - 1);
        int lo = (int) Math.floor(idx);
        // Clamped so that p 1.0 reads the last element with frac 0.
        int hi = Math.min(lo + 1, sorted.size() - 1);
        double frac = idx - lo;
        double vLo = sorted.get(lo);
        double vHi = sorted.get(hi);
        return vLo + frac * (vHi - vLo);
    }
}

/*
 * Keeps process-wide session statistics about ad impressions in one singleton whose state is
 * entirely static. onStart and onStop open and close foreground intervals, summing closed ones
 * into an accumulator, so elapsed foreground time counts only time in the foreground.
 * recordImpression stores the impression's timestamp, type and strategy and captures the
 * foreground total at that moment, which inAppMillisecondsSinceLastImpression later subtracts.
 * Per-type maps hold the latest impression time and a view count, and reset clears everything
 * except the clock.
 */
package adsmanager.core.mediation;

import adsmanager.core.api.AdType;
import adsmanager.core.internal.Clock;
import adsmanager.core.internal.SystemClock;
import adsmanager.core.mediation.strategies.AdStrategy;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import androidx.lifecycle.DefaultLifecycleObserver;
import kotlin.collections.ArraysKt;
import androidx.lifecycle.LifecycleOwner;

public final class ImpressionSessionTracker implements DefaultLifecycleObserver {

    public static final ImpressionSessionTracker INSTANCE;

    /**
     * Every time reading uses this clock; it starts as SystemClock and can be replaced through
     * setClock$core_release.
     */
    private static Clock clock;
    private static long foregroundAccumulatedMs;
    /**
     * Non-null only while a foreground interval is open; its closed time is then in
     * foregroundAccumulatedMs.
     */
    private static Long foregroundStart;
    private static Long lastImpressionForegroundMs;
    private static Long lastImpressionTimestamp;
    private static AdType lastImpressionAdType;
    private static AdStrategy lastImpressionStrategy;
    private static final Map<AdType, Long> lastImpressionByAdType;
    private static final Map<AdType, Integer> viewCountByAdType;

    static {
        INSTANCE = new ImpressionSessionTracker();
        clock = SystemClock.INSTANCE;
        lastImpressionByAdType = new LinkedHashMap<>();
        viewCountByAdType = new LinkedHashMap<>();
    }

    private ImpressionSessionTracker() {
    }

    /**
     * Adds the open interval, if any, to the closed total. Example: accumulated 5000, start 1000,
     * now 3000 gives 7000.
     */
    private final long currentForegroundMs() {
        long startMs;
        long accumulatedMs = foregroundAccumulatedMs;
        Long start = foregroundStart;
        if (start != null) {
            long startValue = start.longValue();
            startMs = clock.nowMs() - startValue;
        } else {
            startMs = 0L;
        }

        return accumulatedMs + startMs;
    }

    public final void countSessionView(AdType adType) {
        adType.getClass();
        // A type with no entry counts as 0, so the first call stores 1.
        viewCountByAdType.put(adType, sessionViewCount(adType) + 1);
    }

    public final int getBannerImpressionCount() {
        return sessionViewCount(AdType.BANNER);
    }

    public final Clock getClock$core_release() {
        return clock;
    }

    public final AdType getLastImpressionAdType() {
        return lastImpressionAdType;
    }

    public final AdStrategy getLastImpressionStrategy() {
        return lastImpressionStrategy;
    }

    public final Long getLastImpressionTimestamp() {
        return lastImpressionTimestamp;
    }

    /**
     * Foreground-only time since the last recordImpression; recordBannerImpression does not set
     * this value, so it stays null until recordImpression runs. Example: 7000 foreground ms
     * captured, 9000 now gives 2000.
     */
    public final Long inAppMillisecondsSinceLastImpression() {
        Long foreground = lastImpressionForegroundMs;
        return foreground != null ? INSTANCE.currentForegroundMs() - foreground : null;
    }

    public final long millisecondsSinceSessionLastImpression(AdType adType) {
        adType.getClass();
        Long lastMs = (Long) lastImpressionByAdType.get(adType);
        // Returns -1 when no impression of this type has been recorded.
        return lastMs != null ? clock.nowMs() - lastMs : -1L;
    }

    public final long millisecondsSinceSessionLastVideoImpression() {
        // Latest of the interstitial and rewarded impressions
        Long[] timestamps = new Long[] {
                lastImpressionByAdType.get(AdType.INTERSTITIAL),
                lastImpressionByAdType.get(AdType.REWARDED)
        };
        // Drops the missing type and keeps the larger timestamp. Example: interstitial 4000,
        // rewarded 6000, now 10000 gives 4000; if neither exists, the result is -1.
        Iterator iterator = ArraysKt.filterNotNull(timestamps).iterator();
        Long timestamp;
        if (!iterator.hasNext()) {
            timestamp = null;
        } else {
            timestamp = (Long) iterator.next();

            while (iterator.hasNext()) {
                Long candidate = (Long) iterator.next();
                if (timestamp.compareTo(candidate) < 0) {
                    timestamp = candidate;
                }
            }
        }
        return timestamp != null ? clock.nowMs() - timestamp : -1L;
    }

    /**
     * The lifecycle callbacks other than onStart and onStop only null-check the owner.
     */
    @Override
    public void onCreate(LifecycleOwner owner) {
        owner.getClass();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        owner.getClass();
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        owner.getClass();
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        owner.getClass();
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        owner.getClass();
        // The null guard keeps a repeated onStart from restarting an interval that is already open
        // and losing its elapsed time.
        if (foregroundStart == null) {
            foregroundStart = clock.nowMs();
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        owner.getClass();
        Long start = foregroundStart;
        if (start != null) {
            long startMs = start.longValue();
            long accumulated = foregroundAccumulatedMs;
            // Closes the interval. Example: accumulated 2000, start 5000, now 8000 leaves 5000 and
            // clears the start.
            foregroundAccumulatedMs = accumulated + (clock.nowMs() - startMs);
            foregroundStart = null;
        }
    }

    public final void recordBannerImpression() {
        // Uses the clock's time and only updates the per-type map; last-impression fields and view
        // counts are untouched.
        lastImpressionByAdType.put(AdType.BANNER, clock.nowMs());
    }

    public final void recordImpression(long timestampMs, AdType adType, AdStrategy strategy) {
        adType.getClass();
        strategy.getClass();
        // The foreground total comes from the clock, but the per-type map and timestamp use the
        // caller's timestampMs, so both should be on the same time base as the clock.
        lastImpressionForegroundMs = currentForegroundMs();
        lastImpressionTimestamp = timestampMs;
        lastImpressionAdType = adType;
        lastImpressionStrategy = strategy;
        lastImpressionByAdType.put(adType, timestampMs);
    }

    public final void reset() {
        foregroundAccumulatedMs = 0L;
        foregroundStart = null;
        lastImpressionForegroundMs = null;
        lastImpressionTimestamp = null;
        lastImpressionAdType = null;
        lastImpressionStrategy = null;
        lastImpressionByAdType.clear();
        viewCountByAdType.clear();
    }

    public final int sessionVideoViewCount() {
        return sessionViewCount(AdType.INTERSTITIAL) + sessionViewCount(AdType.REWARDED);
    }

    public final int sessionViewCount(AdType adType) {
        adType.getClass();
        Integer count = (Integer) viewCountByAdType.get(adType);
        return count != null ? count.intValue() : 0;
    }

    public final void setClock$core_release(Clock value) {
        value.getClass();
        clock = value;
    }
}

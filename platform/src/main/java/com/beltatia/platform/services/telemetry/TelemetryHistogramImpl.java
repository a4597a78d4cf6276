/*
 * Builds bucketed histograms per tag set, using sorted explicit bounds and one bucket beyond the
 * last bound. observe updates the count, sum, min, max and bucket counts of an existing point, or
 * creates a point seeded with the single value. collectMetric drains the points into a Histogram
 * snapshot under the shared base-class lock. bucketIndex decides which bucket each value falls in.
 */
package com.beltatia.platform.services.telemetry;

import com.beltatia.platform.api.telemetry.TelemetryHistogram;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.CollectionsKt;

public final class TelemetryHistogramImpl extends TelemetryInstrumentImpl implements TelemetryHistogram {
    private final List<Double> explicitBounds;
    private final LinkedHashMap<String, TelemetryHistogramDataPoint> dataPoints;

    public TelemetryHistogramImpl(
            final String name,
            final String description,
            final String unit,
            final Map<String, String> tags,
            final List<Double> bounds,
            final TelemetryClock clock
    ) {
        super(name, description, unit, tags, clock);
        // The bounds are sorted here so the binary search in bucketIndex works; null bounds become
        // an empty list, which means a single bucket that catches every value.
        explicitBounds = CollectionsKt.sorted((Iterable) (bounds != null ? bounds : CollectionsKt.emptyList()));
        dataPoints = new LinkedHashMap<>();
    }

    // Index of the first bucket whose upper bound is >= the observed value.
    private int bucketIndex(final double value) {
        // With bounds [1,5,10]: the value 5 gives index 1, because a bound equal to the value
        // counts; 12 gives 3, the overflow bucket; 0.5 gives 0.
        int low = 0;
        int high = explicitBounds.size();
        while (low < high) {
            // The unsigned shift halves the sum without a sign error, even if low + high overflows
            // int.
            final int mid = (low + high) >>> 1;
            if (explicitBounds.get(mid) < value) low = mid + 1;
            else high = mid;
        }
        return low;
    }

    @Override
    public TelemetryMetricData collectMetric() {
        final List<TelemetryHistogramDataPoint> dataPointsSnapshot;
        synchronized (getDataPointsLock()) {
            dataPointsSnapshot = new ArrayList<>(dataPoints.values());
            dataPoints.clear();
        }
        return new TelemetryMetricData(
                getName(),
                getDescription(),
                getUnit(),
                new TelemetryMetricData.TypeData.Histogram(dataPointsSnapshot)
        );
    }

    public List<Double> getExplicitBounds() {
        return explicitBounds;
    }

    @Override
    public void observe(final double value, final Map<String, String> tags) {
        final String key = dataPointKey(tags);
        synchronized (getDataPointsLock()) {
            final TelemetryHistogramDataPoint dataPoint = dataPoints.get(key);
            if (dataPoint != null) {
                dataPoint.setCount(dataPoint.getCount() + 1);
                dataPoint.setSum(dataPoint.getSum() + value);
                dataPoint.setMin(Math.min(dataPoint.getMin(), value));
                dataPoint.setMax(Math.max(dataPoint.getMax(), value));
                // Each bucket array has bounds.size() + 1 slots and bucketIndex returns a value
                // from 0 to size, so the index is always in range.
                dataPoint.getBucketCounts()[bucketIndex(value)]++;
                dataPoint.setTimeUnixNano(getClock().unixNanoseconds());
            } else {
                final Map<String, String> mergedTags = mergedTags(tags);
                // The extra slot holds values above the largest bound.
                final int[] bucketCounts = new int[explicitBounds.size() + 1];
                bucketCounts[bucketIndex(value)] = 1;
                // A new point starts with a count of 1 and the observed value as its starting sum,
                // min and max.
                dataPoints.put(key, new TelemetryHistogramDataPoint(
                        exportAttributes(mergedTags),
                        getStartTimeUnixNano(),
                        getClock().unixNanoseconds(),
                        value,
                        1,
                        value,
                        value,
                        0,
                        explicitBounds,
                        bucketCounts
                ));
            }
        }
        // The dirty flag is set after the lock is released, once the data point is updated.
        setDirty(true);
    }
}

/*
 * Accumulates counter increments per tag set, keeping one data point for each key that
 * dataPointKey produces. add either raises an existing point or creates one with the merged,
 * exported tags. collectMetric drains every point into a Sum, so each collection holds only the
 * amounts added since the previous one. Both methods work under the lock shared through the base
 * class.
 */
package com.beltatia.platform.services.telemetry;

import com.beltatia.platform.api.telemetry.TelemetryCounter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TelemetryCounterImpl extends TelemetryInstrumentImpl implements TelemetryCounter {
    /**
     * The LinkedHashMap keeps first-seen order, so snapshots list the tag sets in the order they
     * first appeared.
     */
    private final LinkedHashMap<String, TelemetryNumberDataPoint> dataPoints = new LinkedHashMap<>();

    public TelemetryCounterImpl(
            final String name,
            final String description,
            final String unit,
            final Map<String, String> tags,
            final TelemetryClock clock
    ) {
        super(name, description, unit, tags, clock);
    }

    @Override
    public void add(final int value, final Map<String, String> tags) {
        // The key is computed outside the lock, because it depends only on the caller's tags.
        final String key = dataPointKey(tags);
        synchronized (getDataPointsLock()) {
            final TelemetryNumberDataPoint dataPoint = dataPoints.get(key);
            if (dataPoint != null) {
                // Running total as a double; for example, an existing 3.0 followed by add(2, tags)
                // gives 5.0.
                dataPoint.setAsDouble(dataPoint.getAsDouble() + value);
                dataPoint.setTimeUnixNano(getClock().unixNanoseconds());
            } else {
                // Tag merging and attribute export happen only when a key is first seen in this
                // collection period.
                final Map<String, String> mergedTags = mergedTags(tags);
                dataPoints.put(key, new TelemetryNumberDataPoint(
                        value,
                        exportAttributes(mergedTags),
                        getStartTimeUnixNano(),
                        getClock().unixNanoseconds()
                ));
            }
        }
        setDirty(true);
    }

    @Override
    public TelemetryMetricData collectMetric() {
        final List<TelemetryNumberDataPoint> dataPointsSnapshot;
        synchronized (getDataPointsLock()) {
            // Copying and then clearing under the same lock means a concurrent add lands either in
            // this snapshot or in the next one.
            dataPointsSnapshot = new ArrayList<>(dataPoints.values());
            dataPoints.clear();
        }
        return new TelemetryMetricData(
                getName(),
                getDescription(),
                getUnit(),
                new TelemetryMetricData.TypeData.Sum(dataPointsSnapshot)
        );
    }
}

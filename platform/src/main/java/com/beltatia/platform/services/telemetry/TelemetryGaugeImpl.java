/*
 * Records the latest value per tag set, keyed by dataPointKey, under the base class's shared
 * data-point lock. set overwrites an existing point or creates one with merged, exported tags.
 * collectMetric drains all points into a Gauge snapshot and empties the map, so after a collection
 * a tag set reappears only once it is set again.
 */
package com.beltatia.platform.services.telemetry;

import com.beltatia.platform.api.telemetry.TelemetryGauge;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TelemetryGaugeImpl extends TelemetryInstrumentImpl implements TelemetryGauge {
    private final LinkedHashMap<String, TelemetryNumberDataPoint> dataPoints = new LinkedHashMap<>();

    public TelemetryGaugeImpl(
            final String name,
            final String description,
            final String unit,
            final Map<String, String> tags,
            final TelemetryClock clock
    ) {
        super(name, description, unit, tags, clock);
    }

    @Override
    public TelemetryMetricData collectMetric() {
        final List<TelemetryNumberDataPoint> dataPointsSnapshot;
        synchronized (getDataPointsLock()) {
            // The copy and the clear happen under one lock, so no concurrent set is lost between
            // them.
            dataPointsSnapshot = new ArrayList<>(dataPoints.values());
            dataPoints.clear();
        }
        return new TelemetryMetricData(
                getName(),
                getDescription(),
                getUnit(),
                new TelemetryMetricData.TypeData.Gauge(dataPointsSnapshot)
        );
    }

    @Override
    public void set(final int value, final Map<String, String> tags) {
        final String key = dataPointKey(tags);
        synchronized (getDataPointsLock()) {
            final TelemetryNumberDataPoint dataPoint = dataPoints.get(key);
            if (dataPoint != null) {
                // The last write wins; for example, set(7) and then set(4) leaves 4.0.
                dataPoint.setAsDouble(value);
                dataPoint.setTimeUnixNano(getClock().unixNanoseconds());
            } else {
                // Tags are merged and exported only on the first set for a key in each period.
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
}

package com.beltatia.platform.services.telemetry;

import java.util.List;

import dorsavan.ads.aw0;
import dorsavan.ads.hx0;
import dorsavan.ads.nx0;
import dorsavan.ads.vm0;

// Serializes telemetry metrics to OTLP/HTTP JSON with camelCase keys; numeric values are
// emitted as JSON numbers.
public final class TelemetryOtlpJson {
    public static final TelemetryOtlpJson INSTANCE = new TelemetryOtlpJson();
    private static final vm0 gson = new vm0();

    private TelemetryOtlpJson() {}

    /**
     * Every attribute is written as a stringValue, whatever its content.
     */
    private aw0 attributes(final List<TelemetryAttribute> attributes) {
        final aw0 jsonArray = new aw0();
        for (final TelemetryAttribute attribute : attributes) {
            final hx0 attributeObject = new hx0();
            attributeObject.j("key", attribute.getKey());
            final hx0 valueObject = new hx0();
            valueObject.j("stringValue", attribute.getStringValue());
            attributeObject.h("value", valueObject);
            jsonArray.h(attributeObject);
        }
        return jsonArray;
    }

    private aw0 histogramPoints(final List<TelemetryHistogramDataPoint> dataPoints) {
        final aw0 jsonArray = new aw0();
        for (final TelemetryHistogramDataPoint dataPoint : dataPoints) {
            final hx0 pointObject = new hx0();
            pointObject.h("attributes", attributes(dataPoint.getAttributes()));
            pointObject.i(dataPoint.getStartTimeUnixNano(), "startTimeUnixNano");
            pointObject.i(dataPoint.getTimeUnixNano(), "timeUnixNano");
            pointObject.i(dataPoint.getSum(), "sum");
            pointObject.i(dataPoint.getCount(), "count");
            pointObject.i(dataPoint.getMin(), "min");
            pointObject.i(dataPoint.getMax(), "max");
            pointObject.i(dataPoint.getFlags(), "flags");
            // Bounds are written as doubles. For points built by TelemetryHistogramImpl,
            // bucketCounts then holds one more entry than explicitBounds.
            final aw0 boundsArray = new aw0();
            for (final Number bound : dataPoint.getExplicitBounds()) {
                final Double boundValue = bound.doubleValue();
                boundsArray.a.add(new nx0(boundValue));
            }
            pointObject.h("explicitBounds", boundsArray);
            final aw0 countsArray = new aw0();
            for (final int count : dataPoint.getBucketCounts()) {
                final Integer countValue = count;
                countsArray.a.add(new nx0(countValue));
            }
            pointObject.h("bucketCounts", countsArray);
            jsonArray.h(pointObject);
        }
        return jsonArray;
    }

    private hx0 metricElement(final TelemetryMetricData metric) {
        // Every metric kind is tagged delta, because the instruments reset their points on each
        // collect.
        final Integer temporality = TelemetryMetricData.AGGREGATION_TEMPORALITY_DELTA;
        final hx0 metricObject = new hx0();
        metricObject.j("description", metric.getDescription());
        metricObject.j("name", metric.getName());
        metricObject.j("unit", metric.getUnit());
        final TelemetryMetricData.TypeData type = metric.getType();
        if (type instanceof TelemetryMetricData.TypeData.Sum) {
            final hx0 sumObject = new hx0();
            sumObject.i(temporality, "aggregationTemporality");
            sumObject.h("dataPoints", numberPoints(((TelemetryMetricData.TypeData.Sum) type).getDataPoints()));
            // Sums are always declared monotonic.
            sumObject.h("isMonotonic", new nx0(Boolean.TRUE));
            metricObject.h("sum", sumObject);
            return metricObject;
        }
        if (type instanceof TelemetryMetricData.TypeData.Gauge) {
            final hx0 gaugeObject = new hx0();
            gaugeObject.i(temporality, "aggregationTemporality");
            gaugeObject.h("dataPoints", numberPoints(((TelemetryMetricData.TypeData.Gauge) type).getDataPoints()));
            metricObject.h("gauge", gaugeObject);
            return metricObject;
        }
        if (type instanceof TelemetryMetricData.TypeData.Histogram) {
            final hx0 histogramObject = new hx0();
            histogramObject.i(temporality, "aggregationTemporality");
            histogramObject.h("dataPoints", histogramPoints(((TelemetryMetricData.TypeData.Histogram) type).getDataPoints()));
            metricObject.h("histogram", histogramObject);
        }
        // A null type fails every instanceof check and yields a metric with only name, description
        // and unit.
        return metricObject;
    }

    private aw0 metricsArray(final List<TelemetryMetricData> metrics) {
        final aw0 jsonArray = new aw0();
        for (final TelemetryMetricData metric : metrics) {
            jsonArray.h(metricElement(metric));
        }
        return jsonArray;
    }

    /**
     * Counter and gauge points share this shape: asDouble, attributes and both nanosecond
     * timestamps.
     */
    private aw0 numberPoints(final List<TelemetryNumberDataPoint> dataPoints) {
        final aw0 jsonArray = new aw0();
        for (final TelemetryNumberDataPoint point : dataPoints) {
            final hx0 pointObject = new hx0();
            pointObject.i(point.getAsDouble(), "asDouble");
            pointObject.h("attributes", attributes(point.getAttributes()));
            pointObject.i(point.getStartTimeUnixNano(), "startTimeUnixNano");
            pointObject.i(point.getTimeUnixNano(), "timeUnixNano");
            jsonArray.h(pointObject);
        }
        return jsonArray;
    }

    // Serializes the flattened metrics list to a JSON metrics array,
    // without the resourceMetrics envelope.
    public String metrics(final List<TelemetryMetricData> metrics) {
        return gson.h(metricsArray(metrics));
    }

    /**
     * Nests resourceMetrics, then resource and scopeMetrics, then metrics. Scope entries carry
     * only their metrics, with no scope name or version.
     */
    public String requestBody(final TelemetryRequestBody requestBody) {
        final hx0 bodyObject = new hx0();
        final aw0 resourceMetricsArray = new aw0();
        for (final TelemetryResourceMetrics resourceMetrics : requestBody.getResourceMetrics()) {
            final hx0 resourceMetricsObject = new hx0();
            final hx0 resourceObject = new hx0();
            resourceObject.h("attributes", attributes(resourceMetrics.getResource().getAttributes()));
            // Written even when it is 0.
            resourceObject.i(resourceMetrics.getResource().getDroppedAttributesCount(), "droppedAttributesCount");
            resourceMetricsObject.h("resource", resourceObject);
            final aw0 scopeMetricsArray = new aw0();
            for (final TelemetryScopeMetrics scopeMetrics : resourceMetrics.getScopeMetrics()) {
                final hx0 scopeMetricsObject = new hx0();
                scopeMetricsObject.h("metrics", metricsArray(scopeMetrics.getMetrics()));
                scopeMetricsArray.h(scopeMetricsObject);
            }
            resourceMetricsObject.h("scopeMetrics", scopeMetricsArray);
            resourceMetricsArray.h(resourceMetricsObject);
        }
        bodyObject.h("resourceMetrics", resourceMetricsArray);
        return gson.h(bodyObject);
    }
}

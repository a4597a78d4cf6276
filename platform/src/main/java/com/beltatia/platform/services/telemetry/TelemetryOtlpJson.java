/*
 * Turns collected metric data into JSON text by building a Gson element tree by hand and
 * serializing it only at the end. Both public entry points, metrics and requestBody, send each
 * metric through metricElement. It picks the sum, gauge or histogram shape from the metric's type
 * and delegates point rendering to numberPoints or histogramPoints. Those two share attributes
 * with the resource block. Besides the shared Gson there is no state, so calls need no particular
 * order.
 */
package com.beltatia.platform.services.telemetry;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.Gson;

// Serializes telemetry metrics to OTLP/HTTP JSON with camelCase keys; numeric values are
// emitted as JSON numbers.
public final class TelemetryOtlpJson {
    /**
     * The only instance; the private constructor keeps callers on this shared singleton.
     */
    public static final TelemetryOtlpJson INSTANCE = new TelemetryOtlpJson();
    /**
     * Used only by metrics and requestBody to print the finished tree; no field mapping or
     * reflection is involved.
     */
    private static final Gson gson = new Gson();

    private TelemetryOtlpJson() {}

    /**
     * Every attribute is written as a stringValue, whatever its content.
     */
    private JsonArray attributes(final List<TelemetryAttribute> attributes) {
        // Attributes keep the list's order, and an empty list yields an empty JSON array rather
        // than an omitted key.
        final JsonArray jsonArray = new JsonArray();
        for (final TelemetryAttribute attribute : attributes) {
            final JsonObject attributeObject = new JsonObject();
            attributeObject.addProperty("key", attribute.getKey());
            final JsonObject valueObject = new JsonObject();
            // Gson's addProperty stores a null string as JSON null, so an attribute without a
            // value renders as "stringValue": null.
            valueObject.addProperty("stringValue", attribute.getStringValue());
            attributeObject.add("value", valueObject);
            jsonArray.add(attributeObject);
        }
        return jsonArray;
    }

    private JsonArray histogramPoints(final List<TelemetryHistogramDataPoint> dataPoints) {
        final JsonArray jsonArray = new JsonArray();
        for (final TelemetryHistogramDataPoint dataPoint : dataPoints) {
            final JsonObject pointObject = new JsonObject();
            pointObject.add("attributes", attributes(dataPoint.getAttributes()));
            pointObject.addProperty("startTimeUnixNano", dataPoint.getStartTimeUnixNano());
            pointObject.addProperty("timeUnixNano", dataPoint.getTimeUnixNano());
            pointObject.addProperty("sum", dataPoint.getSum());
            pointObject.addProperty("count", dataPoint.getCount());
            pointObject.addProperty("min", dataPoint.getMin());
            pointObject.addProperty("max", dataPoint.getMax());
            // Points built by TelemetryHistogramImpl always carry 0 here.
            pointObject.addProperty("flags", dataPoint.getFlags());
            // Bounds are written as doubles. For points built by TelemetryHistogramImpl,
            // bucketCounts then holds one more entry than explicitBounds.
            final JsonArray boundsArray = new JsonArray();
            // Any Number is widened to double before writing, so Gson prints an integral bound
            // such as 5 as 5.0.
            for (final Number bound : dataPoint.getExplicitBounds()) {
                final Double boundValue = bound.doubleValue();
                boundsArray.add(new JsonPrimitive(boundValue));
            }
            pointObject.add("explicitBounds", boundsArray);
            final JsonArray countsArray = new JsonArray();
            // Counts keep the array's slot order, so slot i lines up with bound i and the last
            // slot is the overflow bucket.
            for (final int count : dataPoint.getBucketCounts()) {
                final Integer countValue = count;
                countsArray.add(new JsonPrimitive(countValue));
            }
            pointObject.add("bucketCounts", countsArray);
            jsonArray.add(pointObject);
        }
        return jsonArray;
    }

    private JsonObject metricElement(final TelemetryMetricData metric) {
        // Every metric kind is tagged delta, because the instruments reset their points on each
        // collect.
        final Integer temporality = TelemetryMetricData.AGGREGATION_TEMPORALITY_DELTA;
        final JsonObject metricObject = new JsonObject();
        metricObject.addProperty("description", metric.getDescription());
        metricObject.addProperty("name", metric.getName());
        metricObject.addProperty("unit", metric.getUnit());
        final TelemetryMetricData.TypeData type = metric.getType();
        // The checks run in order sum, gauge, histogram; the first match decides the key, so a
        // metric gets exactly one of the three shapes.
        if (type instanceof TelemetryMetricData.TypeData.Sum) {
            final JsonObject sumObject = new JsonObject();
            sumObject.addProperty("aggregationTemporality", temporality);
            // Sum points reuse numberPoints, so counters render with asDouble just like gauges.
            sumObject.add("dataPoints", numberPoints(((TelemetryMetricData.TypeData.Sum) type).getDataPoints()));
            // Sums are always declared monotonic.
            sumObject.add("isMonotonic", new JsonPrimitive(Boolean.TRUE));
            metricObject.add("sum", sumObject);
            return metricObject;
        }
        if (type instanceof TelemetryMetricData.TypeData.Gauge) {
            final JsonObject gaugeObject = new JsonObject();
            // Gauges get dataPoints and temporality but no isMonotonic flag.
            gaugeObject.addProperty("aggregationTemporality", temporality);
            gaugeObject.add("dataPoints", numberPoints(((TelemetryMetricData.TypeData.Gauge) type).getDataPoints()));
            metricObject.add("gauge", gaugeObject);
            return metricObject;
        }
        if (type instanceof TelemetryMetricData.TypeData.Histogram) {
            final JsonObject histogramObject = new JsonObject();
            histogramObject.addProperty("aggregationTemporality", temporality);
            histogramObject.add("dataPoints", histogramPoints(((TelemetryMetricData.TypeData.Histogram) type).getDataPoints()));
            // The histogram branch has no early return of its own and reaches the shared return
            // below.
            metricObject.add("histogram", histogramObject);
        }
        // A null type fails every instanceof check and yields a metric with only name, description
        // and unit.
        return metricObject;
    }

    private JsonArray metricsArray(final List<TelemetryMetricData> metrics) {
        final JsonArray jsonArray = new JsonArray();
        for (final TelemetryMetricData metric : metrics) {
            // Output order follows the input list, so a caller's metric ordering survives
            // serialization.
            jsonArray.add(metricElement(metric));
        }
        return jsonArray;
    }

    /**
     * Counter and gauge points share this shape: asDouble, attributes and both nanosecond
     * timestamps.
     */
    private JsonArray numberPoints(final List<TelemetryNumberDataPoint> dataPoints) {
        final JsonArray jsonArray = new JsonArray();
        for (final TelemetryNumberDataPoint point : dataPoints) {
            final JsonObject pointObject = new JsonObject();
            pointObject.addProperty("asDouble", point.getAsDouble());
            pointObject.add("attributes", attributes(point.getAttributes()));
            pointObject.addProperty("startTimeUnixNano", point.getStartTimeUnixNano());
            pointObject.addProperty("timeUnixNano", point.getTimeUnixNano());
            jsonArray.add(pointObject);
        }
        return jsonArray;
    }

    // Serializes the flattened metrics list to a JSON metrics array,
    // without the resourceMetrics envelope.
    public String metrics(final List<TelemetryMetricData> metrics) {
        // The result is a bare JSON array, for example
        // [{"description":...,"name":...,"unit":...,"sum":{...}}], which is not a valid request
        // body on its own.
        return gson.toJson(metricsArray(metrics));
    }

    /**
     * Nests resourceMetrics, then resource and scopeMetrics, then metrics. Scope entries carry
     * only their metrics, with no scope name or version.
     */
    public String requestBody(final TelemetryRequestBody requestBody) {
        final JsonObject bodyObject = new JsonObject();
        final JsonArray resourceMetricsArray = new JsonArray();
        // Each resource becomes one resourceMetrics entry in input order; an empty list still
        // writes "resourceMetrics": [].
        for (final TelemetryResourceMetrics resourceMetrics : requestBody.getResourceMetrics()) {
            final JsonObject resourceMetricsObject = new JsonObject();
            final JsonObject resourceObject = new JsonObject();
            // Resource attributes go through the same attributes helper as point attributes, so
            // they also become stringValue entries.
            resourceObject.add("attributes", attributes(resourceMetrics.getResource().getAttributes()));
            // Written even when it is 0.
            resourceObject.addProperty("droppedAttributesCount", resourceMetrics.getResource().getDroppedAttributesCount());
            resourceMetricsObject.add("resource", resourceObject);
            final JsonArray scopeMetricsArray = new JsonArray();
            for (final TelemetryScopeMetrics scopeMetrics : resourceMetrics.getScopeMetrics()) {
                final JsonObject scopeMetricsObject = new JsonObject();
                // Scope metrics go through metricsArray, the same path metrics uses, so a metric
                // renders identically in both outputs.
                scopeMetricsObject.add("metrics", metricsArray(scopeMetrics.getMetrics()));
                scopeMetricsArray.add(scopeMetricsObject);
            }
            resourceMetricsObject.add("scopeMetrics", scopeMetricsArray);
            resourceMetricsArray.add(resourceMetricsObject);
        }
        bodyObject.add("resourceMetrics", resourceMetricsArray);
        // The whole body is printed in one toJson call, so nothing is written unless the entire
        // tree was built.
        return gson.toJson(bodyObject);
    }
}

/*
 * Receiver for telemetry: create methods return an instrument id string, and update methods take
 * that id, a value and tags serialized as a JSON string.
 */
package com.beltatia.platform.core.telemetry.legacy;

public interface IAndroidTelemetryObserver {

    String createCounter(String name, String description, String unit, String tags);

    void addCounter(String counter, int value, String tags);

    String createGauge(String name, String description, String unit, String tags);

    void setGauge(String gauge, int value, String tags);

    String createHistogram(String name, String description, String unit, String tags, String bucketBoundaries);

    void observeHistogram(String histogram, double value, String tags);
}

/*
 * Immutable value for one OTLP metric: a name, a description, a unit and a TypeData body. The
 * nested Sum, Gauge and Histogram subclasses each wrap one list of data points. Sum and Gauge both
 * use TelemetryNumberDataPoint, and Histogram uses TelemetryHistogramDataPoint.
 */
package com.beltatia.platform.services.telemetry;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * An OTLP metric: name, description, unit and typed data points.
 */
public final class TelemetryMetricData {
  /**
   * Stores the arguments as given, with no null checks and no copying, so the data point lists
   * inside type are the caller's own lists.
   */
  public TelemetryMetricData(String name, String description, String unit, TypeData type) {
    this.name = name;
    this.description = description;
    this.unit = unit;
    this.type = type;
  }

  public final String getDescription() {
    return description;
  }
  public final String getName() {
    return name;
  }
  public final TypeData getType() {
    return type;
  }
  public final String getUnit() {
    return unit;
  }
  
  /**
   * A mapped OTLP metric body, made up of one numeric kind.
   */
  public abstract static class TypeData {
    /**
     * The nested subclasses reach this private constructor through the marker constructor below,
     * passing null, which the marker constructor ignores.
     */
    private TypeData() {
    }
    public TypeData(DefaultConstructorMarker $constructor_marker) {
        this();
    }
    /**
     * Sum and Gauge hold the same point type, so the subclass is the only thing that marks which
     * kind a metric is.
     */
    public static final class Sum extends TypeData {
      private final List<TelemetryNumberDataPoint> dataPoints;
      public Sum(List<TelemetryNumberDataPoint> dataPoints) {
        super(null);
        this.dataPoints = dataPoints;
      }

      public final List<TelemetryNumberDataPoint> getDataPoints() {
        return dataPoints;
      }
    }

    public static final class Gauge extends TypeData {
      private final List<TelemetryNumberDataPoint> dataPoints;

      public Gauge(List<TelemetryNumberDataPoint> dataPoints) {
        super(null);
        this.dataPoints = dataPoints;
      }

      public final List<TelemetryNumberDataPoint> getDataPoints() {
        return dataPoints;
      }
    }

    public static final class Histogram extends TypeData {
      private final List<TelemetryHistogramDataPoint> dataPoints;

      public Histogram(List<TelemetryHistogramDataPoint> dataPoints) {
        super(null);
        this.dataPoints = dataPoints;
      }

      public final List<TelemetryHistogramDataPoint> getDataPoints() {
        return dataPoints;
      }
    }
  }
  /**
   * The metric name.
   */
  private final String name;

  /**
   * The metric description.
   */
  private final String description;

  /**
   * The metric unit.
   */
  private final String unit;

  /**
   * The mapped OTLP payload.
   */
  private final TypeData type;
  
  public static final class Companion {
    private Companion() {}
    public Companion(DefaultConstructorMarker $constructor_marker) {
        this();
    }
  }
  public static final Companion Companion = new Companion(null);
  /**
   * The name reads as delta aggregation temporality; it is kept on the class as a plain int.
   */
  public static final int AGGREGATION_TEMPORALITY_DELTA = 1;
}

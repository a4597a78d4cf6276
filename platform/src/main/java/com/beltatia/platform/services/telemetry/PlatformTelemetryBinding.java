/*
 * Gives binding-layer callers static access to the flush, enabled state and events of a Telemetry
 * object. Each method acts only when the object implements TelemetryInternal; for any other
 * Telemetry it does nothing, and isEnabled returns false. Subscriptions are keyed by a subscriber
 * object. The flushed event hands the handler OTLP JSON in place of the raw metric list, while
 * sampling updates pass through unchanged. unsubscribe removes the subscriber from both events at
 * once.
 */
package com.beltatia.platform.services.telemetry;

import com.beltatia.platform.api.Event;
import com.beltatia.platform.api.PlatformBindingApi;
import com.beltatia.platform.api.telemetry.Telemetry;

import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;

@PlatformBindingApi
public final class PlatformTelemetryBinding
{

  public static final PlatformTelemetryBinding INSTANCE;

  static
  {
    INSTANCE = new PlatformTelemetryBinding();
  }

  private PlatformTelemetryBinding()
  {
  }

  /**
   * Triggers a flush on internal implementations; for other Telemetry objects the call is silently
   * ignored.
   */
  public final void flush(Telemetry telemetry)
  {
    telemetry.getClass();

    TelemetryInternal internal;
    if (telemetry instanceof TelemetryInternal)
      internal = (TelemetryInternal) telemetry;
    else
      internal = null;

    if (internal != null)
      internal.flush();
  }

  public final boolean isEnabled(Telemetry telemetry)
  {
    telemetry.getClass();

    TelemetryInternal internal;
    if (telemetry instanceof TelemetryInternal)
      internal = (TelemetryInternal) telemetry;
    else
      internal = null;

    if (internal != null)
      return internal.isEnabled();

    return false;
  }

  public final void subscribeFlushed(
      Telemetry telemetry,
      Object subscriber,
      Function2 handler)
  {
    telemetry.getClass();
    subscriber.getClass();
    handler.getClass();

    TelemetryInternal internal;
    if (telemetry instanceof TelemetryInternal)
      internal = (TelemetryInternal) telemetry;
    else
      internal = null;

    if (internal != null)
    {
      // A null event leaves the call without effect.
      Event<List<TelemetryMetricData>> flushed = internal.getFlushed();
      // Flushed metrics are handed on as OTLP JSON.
      if (flushed != null)
        flushed.subscribe(subscriber, new Function2()
        {
          @Override
          public Object invoke(Object sender, Object metrics)
          {
            sender.getClass();
            metrics.getClass();

            // The handler receives the original sender and the converted JSON, not the
            // TelemetryMetricData list.
            handler.invoke(sender, TelemetryOtlpJson.INSTANCE.metrics((List) metrics));

            return Unit.INSTANCE;
          }
        });
    }
  }

  public final void subscribeSamplingUpdated(
      Telemetry telemetry,
      Object subscriber,
      Function2 handler)
  {
    telemetry.getClass();
    subscriber.getClass();
    handler.getClass();

    TelemetryInternal internal;
    if (telemetry instanceof TelemetryInternal)
      internal = (TelemetryInternal) telemetry;
    else
      internal = null;

    if (internal != null)
    {
      Event<Boolean> samplingUpdated = internal.getSamplingUpdated();
      // The handler is registered as given, so it receives the sender and the Boolean sampling
      // value directly.
      if (samplingUpdated != null)
        samplingUpdated.subscribe(subscriber, handler);
    }
  }

  public final void unsubscribe(Telemetry telemetry, Object subscriber)
  {
    telemetry.getClass();
    subscriber.getClass();

    TelemetryInternal internal;
    if (telemetry instanceof TelemetryInternal)
      internal = (TelemetryInternal) telemetry;
    else
      internal = null;

    if (internal == null)
      return;

    // One call undoes both subscribeFlushed and subscribeSamplingUpdated for this subscriber.
    internal.getFlushed().unsubscribe(subscriber);
    internal.getSamplingUpdated().unsubscribe(subscriber);
  }
}

package com.beltatia.platform.services.telemetry;

import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * A [Function2] adapter that encodes a flushed metric list via [TelemetryOtlpJson.metrics] and
 * forwards the result, together with the first argument, to the wrapped handler.
 *
 * @param flushHandler receives the first argument and the encoded metrics.
 */
final class FlushedMetricsHandler extends Lambda implements Function2 {
  final Function2 flushHandler;

  public FlushedMetricsHandler(Function2 flushHandler) {
    super(2);
    this.flushHandler = flushHandler;
  }

  /**
   * Encodes the metrics before forwarding them; the first argument is passed through unchanged.
   */
  public final void invoke(Object provider, List metrics) {
    flushHandler.invoke(provider,
        TelemetryOtlpJson.INSTANCE.metrics(metrics));
  }

  /**
   * Generic entry point: the second argument is cast to List, so any other type throws
   * ClassCastException. The result is always Unit.
   */
  @Override
  public Object invoke(Object provider, Object metrics) {
    this.invoke(provider, (List) metrics);
    return Unit.INSTANCE;
  }
}

package com.beltatia.platform.services.telemetry;

import android.app.Activity;

import com.beltatia.platform.services.networking.NetworkingInternal;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Replaceable boundaries injected into telemetry.
 *
 * The three-argument constructor uses a [NetworkingTelemetryTransport] and an
 * [ApplicationEventsTelemetryLifecycleSource], with the default scheduler, clock and random source.
 *
 * @property config telemetry identity fields.
 * @property transport wire destination for encoded OTLP payloads.
 * @property lifecycle foreground/background callbacks source.
 * @property scheduler background scheduling boundary for telemetry workers.
 * @property clock time source.
 * @property random random source.
 */
public final class PlatformTelemetryDependencies {
  /**
   * Telemetry identity fields.
   */
  private final PlatformTelemetryConfig config;

  /**
   * The telemetry transport.
   */
  private final TelemetryTransport transport;

  /**
   * The lifecycle source.
   */
  private final TelemetryLifecycleSource lifecycle;

  /**
   * Scheduling boundary for telemetry background work.
   */
  private final TelemetryScheduling scheduler;
  private final TelemetryClock clock;

  /**
   * The source of randomness.
   */
  private final TelemetryRandomSource random;
  /**
   * Stores each dependency as given; nothing is null-checked here.
   */
  public PlatformTelemetryDependencies(PlatformTelemetryConfig config, TelemetryTransport transport,
      TelemetryLifecycleSource lifecycle, TelemetryScheduling scheduler, TelemetryClock clock,
      TelemetryRandomSource random) {
    this.config = config;
    this.transport = transport;
    this.lifecycle = lifecycle;
    this.scheduler = scheduler;
    this.clock = clock;
    this.random = random;
  }

  /**
   * Mask 56 is 8 | 16 | 32, so the scheduler, clock and random source are all replaced by defaults
   * and the nulls passed for them are ignored.
   */
  public PlatformTelemetryDependencies(PlatformTelemetryConfig config,
      Activity activity, NetworkingInternal networking) {
    this(config, new NetworkingTelemetryTransport(networking),
        new ApplicationEventsTelemetryLifecycleSource(activity), null, null,
        null, 56, null);
  }

  /**
   * Defaulting constructor. Bit 8 selects ExecutorTelemetryScheduler, bit 16 selects
   * SystemTelemetryClock and bit 32 selects SystemTelemetryRandomSource. A clear bit keeps the
   * passed value, even if it is null. Other bits and constructorMarker are never read.
   */
  public PlatformTelemetryDependencies(PlatformTelemetryConfig config,
      TelemetryTransport transport, TelemetryLifecycleSource lifecycle,
      TelemetryScheduling scheduler, TelemetryClock clock,
      TelemetryRandomSource random, int any, DefaultConstructorMarker constructorMarker) {
    this(config, transport, lifecycle, (any & 8) != 0
        ? new ExecutorTelemetryScheduler() : scheduler,
        (any & 16) != 0 ? new SystemTelemetryClock() : clock,
        (any & 32) != 0 ? new SystemTelemetryRandomSource() : random);
  }
  
  public final PlatformTelemetryConfig getConfig() {
    return config;
  }

  public final TelemetryTransport getTransport() {
    return transport;
  }

  public final TelemetryLifecycleSource getLifecycle() {
    return lifecycle;
  }

  public final TelemetryScheduling getScheduler() {
    return scheduler;
  }

  public final TelemetryClock getClock() {
    return clock;
  }

  public final TelemetryRandomSource getRandom() {
    return random;
  }
}

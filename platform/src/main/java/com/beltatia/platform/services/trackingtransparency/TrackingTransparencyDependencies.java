/*
 * Holds the advertising ID provider and the executor that TrackingTransparencyImpl uses for its
 * background read. The Context constructor wraps the application context in a
 * PlayServicesAdvertisingIdProvider. It then goes through the bitmask constructor, which fills in
 * a default executor that starts a new thread named RESOLVE_THREAD_NAME for each task.
 */
package com.beltatia.platform.services.trackingtransparency;

import android.content.Context;

import java.util.Objects;
import java.util.concurrent.Executor;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Construction dependencies for [TrackingTransparencyImpl].
 *
 * @param advertisingIdProvider reads advertising data.
 * @param resolveExecutor receives the background advertising-data read.
 */
public final class TrackingTransparencyDependencies {
  private final AdvertisingIdProvider advertisingIdProvider;
  private final Executor resolveExecutor;

  public TrackingTransparencyDependencies(AdvertisingIdProvider advertisingIdProvider,
      Executor resolveExecutor) {
    this.advertisingIdProvider = advertisingIdProvider;
    this.resolveExecutor = resolveExecutor;
  }

  public final AdvertisingIdProvider getAdvertisingIdProvider() {
    return advertisingIdProvider;
  }

  public final Executor getResolveExecutor() {
    return resolveExecutor;
  }

  /**
   * @param context Android context used to prepare the Google Play services provider.
   */
  public TrackingTransparencyDependencies(Context context) {
    // requireNonNull throws a NullPointerException if getApplicationContext returns null. Passing
    // 2 sets the bit that replaces the null executor with the default.
    this(new PlayServicesAdvertisingIdProvider(Objects.requireNonNull(context.getApplicationContext())),
        null, 2, null);
  }

  // Default executor: runs each task on a new thread.
  private static void startNamedThread(Runnable r) {
    // Each task gets a fresh thread; threads are never pooled or reused.
    new Thread(r, RESOLVE_THREAD_NAME).start();
  }

  public static final class Companion {
    private Companion() {
    }
    public Companion(DefaultConstructorMarker $constructor_marker) {
        this();
    }
  }
  @Deprecated
  public static final String RESOLVE_THREAD_NAME = "TrackingTransparency-resolve";
  
  private static final Companion Companion = new Companion(null);
  public TrackingTransparencyDependencies(AdvertisingIdProvider advertisingIdProvider,
      Executor resolveExecutor, int any, DefaultConstructorMarker constructorMarker) {
    // Bit value 2 selects the default executor; a mask without that bit keeps the given executor,
    // even when it is null.
    this(advertisingIdProvider, (any & 2) != 0
        ? (Executor) TrackingTransparencyDependencies::startNamedThread : resolveExecutor);
  }
}

package com.beltatia.platform.services.telemetry;

import android.app.Activity;

import com.beltatia.platform.core.applicationevents.ApplicationEvents;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

/**
 * Telemetry lifecycle adapter backed by [ApplicationEvents]. [subscribe] bridges the
 * foreground/background callbacks to the activity and returns an unsubscribe [Function0].
 *
 * @param activity the activity whose lifecycle is observed.
 */
public final class ApplicationEventsTelemetryLifecycleSource
    implements TelemetryLifecycleSource {
  private final Activity activity;

  public ApplicationEventsTelemetryLifecycleSource(Activity activity) {
    this.activity = activity;
  }

  @Override
  public Function0 subscribe(Function0 onForeground, Function0 onBackground) {
    ApplicationForegroundObserver observer = new ApplicationForegroundObserver() {
      @Override
      public void onApplicationForeground() {
        onForeground.invoke();
      }

      @Override
      public void onApplicationBackground() {
        onBackground.invoke();
      }
    };

    // Initialization runs on every subscribe call, always before the observer is registered.
    ApplicationEvents.initialize(activity);
    ApplicationEvents.register(activity, observer);

    // Unregisters this exact observer instance, so each subscription can be removed on its own
    // without affecting others.
    return () -> {
      ApplicationEvents.unregister(activity, observer);
      return Unit.INSTANCE;
    };
  }
}

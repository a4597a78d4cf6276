/*
 * Sampling-change listener that runs only when callbacks are on and the bridge still returns the
 * service it was subscribed with; it then passes the new flag to the guard as a
 * SamplingUpdateUpCall.
 */
package com.beltatia.platform_unity.services.telemetry;

import android.util.Log;

import com.beltatia.platform.api.telemetry.Telemetry;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class SamplingUpdateSubscriber extends Lambda implements Function2 {
   final Telemetry $service;

   public SamplingUpdateSubscriber(Telemetry service) {
      super(2);
      this.$service = service;
   }

   public final void invoke(PlatformTelemetryUnityBridge bridge, boolean enabled) {
      // The conditions short-circuit in order, so the log runs only when the first two hold and
      // the guard refuses; unlike the flush path, nothing is stored.
      if (PlatformTelemetryUnityBridge.callbacksEnabled && bridge.getTelemetry() == this.$service && !bridge.getCallbackGuard$platform_unity_release().runIfEngineAlive(new SamplingUpdateUpCall(bridge, enabled))) {
         Log.d("PlatformTelemetryUnityBridge", "A sampling change arrived after the player quit; dropping the up-call.");
      }

   }

   @Override
   public Object invoke(Object bridge, Object enabled) {
      invoke((PlatformTelemetryUnityBridge) bridge, ((Boolean) enabled).booleanValue());
      return Unit.INSTANCE;
   }
}

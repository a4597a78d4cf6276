/*
 * Flush listener that runs only when callbacks are on and the bridge still returns the service it
 * was subscribed with; it then records the flush JSON and hands an up-call to the callback guard.
 */
package com.beltatia.platform_unity.services.telemetry;

import android.util.Log;

import com.beltatia.platform.api.telemetry.Telemetry;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class FlushSubscriber extends Lambda implements Function2 {
   final Telemetry $service;

   public FlushSubscriber(Telemetry service) {
      super(2);
      this.$service = service;
   }

   public final void invoke(PlatformTelemetryUnityBridge bridge, String it) {
      if (PlatformTelemetryUnityBridge.callbacksEnabled) {
         // Reference comparison, so if getTelemetry now returns a different instance, this stale
         // subscriber does nothing.
         if (bridge.getTelemetry() == this.$service) {
            // Stored before the guard check, so getLastFlushJson returns it even when the up-call
            // is dropped.
            PlatformTelemetryUnityBridge.lastFlushJson = it;
            if (!bridge.getCallbackGuard$platform_unity_release().runIfEngineAlive(new FlushUpCall(bridge))) {
               Log.d("PlatformTelemetryUnityBridge", "A flush arrived after the player quit; dropping the up-call.");
            }
         }

      }
   }

   @Override
   public Object invoke(Object bridge, Object json) {
      invoke((PlatformTelemetryUnityBridge) bridge, (String) json);
      return Unit.INSTANCE;
   }
}

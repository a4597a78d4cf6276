package com.beltatia.platform_unity.services.telemetry;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SamplingUpdateUpCall extends Lambda implements Function0 {
   final PlatformTelemetryUnityBridge $it;
   final boolean $enabled;

   public SamplingUpdateUpCall(PlatformTelemetryUnityBridge bridge, boolean enabled) {
      super(0);
      this.$it = bridge;
      this.$enabled = enabled;
   }

   /**
    * Built only inside runIfEngineAlive in SamplingUpdateSubscriber. It forwards the sampling flag
    * unchanged to native code.
    */
   public final void invokeUpdate() {
      this.$it.nativeOnSamplingUpdated(this.$enabled);
   }

   @Override
   public Object invoke() {
      invokeUpdate();
      return Unit.INSTANCE;
   }
}

package com.beltatia.platform_unity.services.telemetry;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PlatformTelemetryUnityBridge$subscribe$2$1 extends Lambda implements Function0 {
   final PlatformTelemetryUnityBridge $it;
   final boolean $enabled;

   public PlatformTelemetryUnityBridge$subscribe$2$1(PlatformTelemetryUnityBridge bridge, boolean enabled) {
      super(0);
      this.$it = bridge;
      this.$enabled = enabled;
   }

   /**
    * Built only inside runIfEngineAlive in subscribe$2. It forwards the sampling flag unchanged to
    * native code.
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

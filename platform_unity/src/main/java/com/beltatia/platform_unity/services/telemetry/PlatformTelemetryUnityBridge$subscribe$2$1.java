package com.beltatia.platform_unity.services.telemetry;

import dorsavan.host.LambdaBase;
import dorsavan.host.NoArgFunction;
import dorsavan.host.VoidResult;

final class PlatformTelemetryUnityBridge$subscribe$2$1 extends LambdaBase implements NoArgFunction {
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
      return VoidResult.INSTANCE;
   }
}

/*
 * Wraps the bridge's native flush notification as a zero-argument Kotlin function, so callers can
 * pass it where a Function0 is expected.
 */
package com.beltatia.platform_unity.services.telemetry;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Makes the native flush up-call; run through the bridge's callback guard.
 */
final class FlushUpCall extends Lambda implements Function0 {
   final PlatformTelemetryUnityBridge bridge;

   public FlushUpCall(PlatformTelemetryUnityBridge bridge) {
      // Arity zero matches the Function0 interface.
      super(0);
      this.bridge = bridge;
   }

   public void invoke_2() {
      this.bridge.nativeOnFlushed();
   }

   @Override
   public Object invoke() {
      this.invoke_2();
      return Unit.INSTANCE;
   }
}

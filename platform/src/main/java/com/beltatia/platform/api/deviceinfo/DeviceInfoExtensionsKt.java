/*
 * Turns the callback-based DeviceInfo.fetchInstalledWildlifeApps into a suspend call: the caller's
 * continuation is wrapped in a cancellable one, and the callback resumes it.
 */
package com.beltatia.platform.api.deviceinfo;

import java.util.List;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlin.jvm.functions.Function1;
import kotlin.coroutines.Continuation;
import kotlin.Unit;

public final class DeviceInfoExtensionsKt {
   /**
    * Suspending form of the callback API. Whatever value the callback delivers is passed unchanged
    * to resumeWith.
    */
   public static final Object fetchInstalledWildlifeApps(final DeviceInfo info, Continuation<? super List<WildlifeApp>> continuation) {
      final CancellableContinuationImpl cancellableContinuation = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
      cancellableContinuation.initCancellability();
      info.fetchInstalledWildlifeApps(new Function1() {
         public Object invoke(Object apps) {
            cancellableContinuation.resumeWith(apps);
            return Unit.INSTANCE;
         }
      });
      // getResult returns the suspension marker while the callback is pending, or the delivered
      // value at once if the callback already ran.
      return cancellableContinuation.getResult();
   }
}

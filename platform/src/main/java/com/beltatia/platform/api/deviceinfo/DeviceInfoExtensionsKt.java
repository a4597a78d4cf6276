package com.beltatia.platform.api.deviceinfo;

import java.util.List;

import dorsavan.ads.c54;
import dorsavan.ads.go;
import dorsavan.ads.jj0;
import dorsavan.ads.jw;
import dorsavan.ads.tb2;

public final class DeviceInfoExtensionsKt {
   /**
    * Suspending form of the callback API. Whatever value the callback delivers is passed unchanged
    * to resumeWith.
    */
   public static final Object fetchInstalledWildlifeApps(final DeviceInfo info, jw<? super List<WildlifeApp>> continuation) {
      final go cancellableContinuation = new go(1, c54.e(continuation));
      cancellableContinuation.t();
      info.fetchInstalledWildlifeApps(new jj0() {
         public Object invoke(Object apps) {
            cancellableContinuation.resumeWith(apps);
            return tb2.a;
         }
      });
      return cancellableContinuation.s();
   }
}

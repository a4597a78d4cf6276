/*
 * Adapts a two-argument callback to APS bid completion. invoke casts its arguments to ApsBid and
 * ApsBidResult and hands them to ApsBidRunner.completeBid, returning its result. It also passes
 * along the completion flag, clock, timeout, and success and failure callbacks captured at
 * construction.
 */
package dorsavan.ads;

import adsmanager.core.internal.Clock;
import adsmanager.core.mediation.aps.ApsBid;
import adsmanager.core.mediation.aps.ApsBidResult;
import adsmanager.core.mediation.aps.ApsBidRunner;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ApsBidCallback implements Function2 {
   /**
    * The flag is passed in rather than created here, so the same flag can be shared with whoever
    * built this callback.
    */
   public final AtomicBoolean completed;
   public final Clock clock;
   public final long timeoutMillis;
   public final Function1 onSuccess;
   public final Function2 onFailure;

   public ApsBidCallback(AtomicBoolean completed, Clock clock, long timeoutMillis, Function1 onSuccess, Function2 onFailure) {
      this.completed = completed;
      this.clock = clock;
      this.timeoutMillis = timeoutMillis;
      this.onSuccess = onSuccess;
      this.onFailure = onFailure;
   }

   @Override
   public final Object invoke(Object bid, Object result) {
      // Arguments of any other types throw ClassCastException before completeBid runs.
      return ApsBidRunner.completeBid(
         this.completed, this.clock, this.timeoutMillis, this.onSuccess, this.onFailure, (ApsBid)bid, (ApsBidResult)result
      );
   }
}

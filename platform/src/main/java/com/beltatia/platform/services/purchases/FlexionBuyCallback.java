/*
 * Wraps a buy completion. The store's outcome goes through the owner's asFlexion conversion before
 * reaching the wrapped completion, so that completion receives either a failure or a Flexion
 * purchase.
 */
package com.beltatia.platform.services.purchases;

import com.beltatia.platform.api.Outcome;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;


final class FlexionBuyCallback extends Lambda implements Function1 {
   final Function1 completion;
   final FlexionPurchasesImpl owner;

   public FlexionBuyCallback(Function1 completion, FlexionPurchasesImpl owner) {
      super(1);
      this.completion = completion;
      this.owner = owner;
   }

   @Override
   public Object invoke(Object outcome) {
      // The untyped Function1 entry casts to Outcome, delegates, and returns Unit as a Kotlin
      // function result.
      invoke((Outcome) outcome);
      return Unit.INSTANCE;
   }

   public final void invoke(Outcome outcome) {
      outcome.getClass();
      Function1 callback = this.completion;
      FlexionPurchasesImpl impl = this.owner;
      // Conversion happens before the completion runs, so a non-Flexion purchase has already been
      // handed to PurchasesImpl as pending when the completion sees its failure.
      Outcome flexionOutcome = impl.asFlexion$platform_release(outcome);
      callback.invoke(flexionOutcome);
   }
}

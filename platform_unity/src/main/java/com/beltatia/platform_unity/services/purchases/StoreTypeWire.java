/*
 * Encodes a StoreType as the fixed string name sent to Unity, using the same text as the public
 * constants; for example, FLEXION becomes "Flexion".
 */
package com.beltatia.platform_unity.services.purchases;

import kotlin.NoWhenBranchMatchedException;
import com.beltatia.platform.api.purchases.StoreType;

public final class StoreTypeWire {
   public static final String AGHANIM = "Aghanim";
   public static final String FLEXION = "Flexion";
   public static final StoreTypeWire INSTANCE = new StoreTypeWire();
   public static final String NATIVE = "Native";
   public static final String STRIPE = "Stripe";

   private StoreTypeWire() {
   }

   public final String encode(StoreType storeType) {
      storeType.getClass();
      String encoded;
      switch(storeType) {
      case NATIVE:
         encoded = "Native";
         break;
      case STRIPE:
         encoded = "Stripe";
         break;
      case AGHANIM:
         encoded = "Aghanim";
         break;
      case FLEXION:
         encoded = "Flexion";
         break;
      // Any StoreType constant without a case here throws NoWhenBranchMatchedException instead of
      // returning a value.
      default:
         throw new NoWhenBranchMatchedException();
      }

      return encoded;
   }
}

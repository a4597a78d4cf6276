/*
 * Wraps a fixed device id as a no-argument function for the store settings; every invoke returns
 * the same string captured at construction.
 */
package com.beltatia.platform_unity.services.purchases;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PurchasesBuilderFactory$createBuilder$1 extends Lambda implements Function0 {
   final String deviceId;

   public PurchasesBuilderFactory$createBuilder$1(String deviceId) {
      super(0);
      this.deviceId = deviceId;
   }

   @Override
   public final String invoke() {
      return this.deviceId;
   }
}

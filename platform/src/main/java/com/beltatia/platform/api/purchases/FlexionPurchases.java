package com.beltatia.platform.api.purchases;

import com.solsalor.fdk.slho;
import kotlin.jvm.functions.Function1;


public interface FlexionPurchases {
  void buy(PurchaseParams purchaseParams, Function1 onResult);

  /**
   * Callers must be ready for slho from this call.
   */
  String getStoreUrl() throws slho;
}

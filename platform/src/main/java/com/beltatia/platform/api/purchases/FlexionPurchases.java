package com.beltatia.platform.api.purchases;

import com.solsalor.fdk.slho;

import dorsavan.ads.jj0;

public interface FlexionPurchases {
  void buy(PurchaseParams purchaseParams, jj0 onResult);

  /**
   * Callers must be ready for slho from this call.
   */
  String getStoreUrl() throws slho;
}

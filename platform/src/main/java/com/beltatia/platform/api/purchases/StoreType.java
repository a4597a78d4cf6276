package com.beltatia.platform.api.purchases;

import dorsavan.ads.ka0;
import dorsavan.ads.pe4;

/**
 * Represents the underlying store, or SDK wrapper, that is registered to handle purchases.
 */
public enum StoreType {
  /**
   * NATIVE is the store the mask constructors of Purchase and PurchasesOptions fall back to.
   */
  NATIVE,
  STRIPE,
  AGHANIM,
  FLEXION;

  private static final ka0
      $ENTRIES = pe4.b(values());

  public static ka0 getEntries() {
    return $ENTRIES;
  }
}

package com.beltatia.platform.api.purchases;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;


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

  private static final EnumEntries
      $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}

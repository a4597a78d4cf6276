package com.beltatia.platform.api.purchases;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;


/**
 * Defines the type of the product.
 *
 * @property value The numeric identifier of the type.
 */
public enum ProductType {
  /** A consumable in-app purchase. */
  CONSUMABLE_IN_APP_PURCHASE(0),

  /** A non-consumable in-app purchase. */
  NON_CONSUMABLE_IN_APP_PURCHASE(1),

  /** A subscription purchase. */
  SUBSCRIPTION(2);

  /**
   * Product stores these numbers and resolves them by first match, so each value must stay unique.
   */
  private static final EnumEntries
      $ENTRIES = EnumEntriesKt.enumEntries(values());
  private final int value;

  /**
   * Renumbering changes which type an already stored Product resolves to.
   */
  ProductType(int value) {
    this.value = value;
  }

  public final int getValue() {
    return this.value;
  }

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}

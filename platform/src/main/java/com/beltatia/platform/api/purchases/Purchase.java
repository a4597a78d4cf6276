/*
 * Records a completed purchase: sku, order ids, store, currency, purchase time, receipt type and
 * an optional expiration time. Shorter constructors chain through the mask constructor and the
 * five-argument one to the full constructor. Along the way they fill in the NATIVE store, the
 * order id as original order id, an empty currency code, time 0 and a PRODUCTION receipt. The
 * class is open, and equals, hashCode and toString all cover the same eight fields.
 */
package com.beltatia.platform.api.purchases;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class Purchase {
   private final String currencyCode;
   /**
    * The only nullable field; each shorter constructor that omits it passes null.
    */
   private final Long expirationEpochMillis;
   private final String orderId;
   private final String originalOrderId;
   private final long purchaseTimeEpochMillis;
   private final ReceiptType receiptType;
   private final String sku;
   private final StoreType storeType;

   public Purchase(String sku, String orderId, Long expirationEpochMillis, StoreType storeType, String originalOrderId, String currencyCode, long purchaseTimeEpochMillis, ReceiptType receiptType) {
      // Every argument except expirationEpochMillis must be non-null; the getClass calls throw
      // NullPointerException before any field is set.
      super();
      sku.getClass();
      orderId.getClass();
      storeType.getClass();
      originalOrderId.getClass();
      currencyCode.getClass();
      receiptType.getClass();
      this.sku = sku;
      this.orderId = orderId;
      this.expirationEpochMillis = expirationEpochMillis;
      this.storeType = storeType;
      this.originalOrderId = originalOrderId;
      this.currencyCode = currencyCode;
      this.purchaseTimeEpochMillis = purchaseTimeEpochMillis;
      this.receiptType = receiptType;
   }

   public Purchase(String sku, String orderId, Long expirationEpochMillis) {
      // Mask 24 sets bits 8 and 16, so storeType becomes NATIVE and originalOrderId copies
      // orderId.
      this(sku, orderId, expirationEpochMillis, null, null, 24, null);
      sku.getClass();
      orderId.getClass();
   }

   /**
    * Mask 16 only defaults the original order id to the order id.
    */
   public Purchase(String sku, String orderId, Long expirationEpochMillis, StoreType storeType) {
      this(sku, orderId, expirationEpochMillis, storeType, null, 16, null);
      sku.getClass();
      orderId.getClass();
      storeType.getClass();
   }

   public Purchase(String sku, String orderId) {
      // Mask 28 also defaults the expiration to null. Purchase("gem", "o1") ends with expiration
      // null, store NATIVE, original order id "o1", currency "", purchase time 0 and PRODUCTION.
      this(sku, orderId, null, null, null, 28, null);
      sku.getClass();
      orderId.getClass();
   }

   // Fills in defaults for the parameters flagged in mask; the original order id defaults to the order id.
   public Purchase(String sku, String orderId, Long expirationEpochMillis, StoreType storeType, String originalOrderId, int mask, DefaultConstructorMarker marker) {
      this(sku, orderId, (mask & 4) != 0 ? null : expirationEpochMillis, (mask & 8) != 0 ? StoreType.NATIVE : storeType, (mask & 16) != 0 ? orderId : originalOrderId);
   }

   public Purchase(String sku, String orderId, Long expirationEpochMillis, StoreType storeType, String originalOrderId) {
      // Fields that the shorter constructors never accept are fixed here: an empty currency code,
      // purchase time 0 and a PRODUCTION receipt.
      this(sku, orderId, expirationEpochMillis, storeType, originalOrderId, "", 0L, ReceiptType.PRODUCTION);
      sku.getClass();
      orderId.getClass();
      storeType.getClass();
      originalOrderId.getClass();
   }

   @Override
   public boolean equals(Object other) {
      // Requires the exact same runtime class, so an instance of a subclass never equals a plain
      // Purchase with identical fields, which keeps equals symmetric across subclasses.
      if (other instanceof Purchase && ((Purchase)other).getClass().equals(this.getClass())) {
         Purchase purchase = (Purchase)other;
         if (!Intrinsics.areEqual(this.sku, purchase.sku)) {
            return false;
         }

         if (!Intrinsics.areEqual(this.orderId, purchase.orderId)) {
            return false;
         }

         if (!Intrinsics.areEqual(this.expirationEpochMillis, purchase.expirationEpochMillis)) {
            return false;
         }

         if (this.storeType != purchase.storeType) {
            return false;
         }

         if (!Intrinsics.areEqual(this.originalOrderId, purchase.originalOrderId)) {
            return false;
         }

         if (!Intrinsics.areEqual(this.currencyCode, purchase.currencyCode)) {
            return false;
         }

         if (this.purchaseTimeEpochMillis != purchase.purchaseTimeEpochMillis) {
            return false;
         }

         if (this.receiptType == purchase.receiptType) {
            return true;
         }
      }

      return false;
   }

   public final String getCurrencyCode$platform_release() {
      return this.currencyCode;
   }

   public final Long getExpirationEpochMillis() {
      return this.expirationEpochMillis;
   }

   public final String getOrderId() {
      return this.orderId;
   }

   public final String getOriginalOrderId() {
      return this.originalOrderId;
   }

   public final long getPurchaseTimeEpochMillis$platform_release() {
      return this.purchaseTimeEpochMillis;
   }

   public final ReceiptType getReceiptType$platform_release() {
      return this.receiptType;
   }

   public final String getSku() {
      return this.sku;
   }

   public final StoreType getStoreType() {
      return this.storeType;
   }

   @Override
   public int hashCode() {
      int hash = (this.sku.hashCode() * 31 + this.orderId.hashCode()) * 31;
      Long expiration = this.expirationEpochMillis;
      int expirationHash;
      // A null expiration contributes 0, the same as an expiration of 0L; equals still tells them
      // apart.
      if (expiration != null) {
         expirationHash = expiration.hashCode();
      } else {
         expirationHash = 0;
      }

      hash = (hash + expirationHash) * 31;
      // Continues the multiplier-31 chain over the remaining fields, in the order equals checks
      // them.
      hash = ((((this.storeType.hashCode() + hash) * 31 + this.originalOrderId.hashCode()) * 31 + this.currencyCode.hashCode()) * 31 + Long.hashCode(this.purchaseTimeEpochMillis)) * 31;
      return this.receiptType.hashCode() + hash;
   }

   @Override
   public String toString() {
      String sku = this.sku;
      String orderId = this.orderId;
      Long expirationEpochMillis = this.expirationEpochMillis;
      StoreType storeType = this.storeType;
      String originalOrderId = this.originalOrderId;
      String currencyCode = this.currencyCode;
      long purchaseTimeEpochMillis = this.purchaseTimeEpochMillis;
      ReceiptType receiptType = this.receiptType;
      StringBuilder builder = new StringBuilder();
      // Prints null for a missing expiration and includes all eight fields.
      return builder.append("Purchase(sku=").append(sku).append(", orderId=").append(orderId).append(", expirationEpochMillis=").append(expirationEpochMillis).append(", storeType=").append(storeType).append(", originalOrderId=").append(originalOrderId).append(", currencyCode=").append(currencyCode).append(", purchaseTimeEpochMillis=").append(purchaseTimeEpochMillis).append(", receiptType=").append(receiptType).append(")").toString();
   }
}

/*
 * Holds a purchase made through the Flexion store by extending Purchase with the raw purchase JSON
 * and its signature, and fixing the store type to FLEXION. Equality, the hash code and the string
 * form each build on the shared Purchase fields and add these two strings.
 */
package com.beltatia.platform.api.purchases;

import java.util.Objects;

/** A single purchase of a product. */
public final class FlexionPurchase extends Purchase {
  private final String purchaseJson;
  private final String signature;

  public FlexionPurchase(String sku, String orderId, Long expirationEpochMillis, String purchaseJson,
        String signature, String currencyCode, long purchaseTimeEpochMillis, ReceiptType receiptType) {
    // orderId is passed twice; the second copy fills the slot after the store type, which toString
    // reports as the original order id.
    super(sku, orderId, expirationEpochMillis, StoreType.FLEXION, orderId, currencyCode,
        purchaseTimeEpochMillis, receiptType);
    this.purchaseJson = purchaseJson;
    this.signature = signature;

  }

  @Override
  public boolean equals(Object other) {
    // Equal only when Purchase.equals holds and the other object is also a FlexionPurchase with
    // the same JSON and signature; Objects.equals treats two nulls as equal.
    if (super.equals(other) && other instanceof FlexionPurchase) {
      return Objects.equals(this.purchaseJson, ((FlexionPurchase) other).purchaseJson) &&
          Objects.equals(this.signature, ((FlexionPurchase) other).signature);
    }
    return false;
  }

  public final String getPurchaseJson() {
    return this.purchaseJson;
  }

  public final String getSignature() {
    return this.signature;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();

    // Extends the parent hash with the same 31-multiplier scheme, so objects that are equal under
    // equals get equal hashes; a null JSON or signature adds 0.
    result = 31 * result + Objects.hashCode(this.purchaseJson);
    result = 31 * result + Objects.hashCode(this.signature);
    return result;
  }

  @Override
  public String toString() {
    String sku = this.getSku();
    String orderId = this.getOrderId();
    Long expirationEpochMillis = this.getExpirationEpochMillis();
    StoreType storeType = this.getStoreType();
    String originalOrderId = this.getOriginalOrderId();
    String purchaseJson = this.purchaseJson;
    String signature = this.signature;
    String currencyCode = this.getCurrencyCode$platform_release();
    long purchaseTimeEpochMillis = this.getPurchaseTimeEpochMillis$platform_release();
    ReceiptType receiptType = this.getReceiptType$platform_release();

    StringBuilder builder = new StringBuilder().append("FlexionPurchase(sku=")
        .append(sku)
        .append(", orderId=")
        .append(orderId)
        .append(", expirationEpochMillis=")
        .append(expirationEpochMillis)
        .append(", storeType=")
        .append(storeType)
        .append(", originalOrderId=")
        .append(originalOrderId)
        .append(", purchaseJson=")
        .append(purchaseJson)
        .append(", signature=")
        .append(signature)
        .append(", currencyCode=")
        .append(currencyCode)
        .append(", purchaseTimeEpochMillis=")
        .append(purchaseTimeEpochMillis)
        .append(", receiptType=")
        .append(receiptType)
        .append(')');
    return builder.toString();
  }

}

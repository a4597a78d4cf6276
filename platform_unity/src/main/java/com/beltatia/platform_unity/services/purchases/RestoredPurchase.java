package com.beltatia.platform_unity.services.purchases;

/**
 * The type of a purchase returned to the game when the purchases are restored. It is embedded in
 * the class [RestorePurchasesArgs].
 */
public final class RestoredPurchase {
   /**
    * Expiration in epoch milliseconds, or 0 when the purchase has none.
    */
   private final long ExpirationDate;
   private final String Sku;
   private final String OrderId;

   /**
    * The order here is Sku, OrderId, ExpirationDate.
    */
   public RestoredPurchase(String Sku, String OrderId, long ExpirationDate) {
      super();
      this.Sku = Sku;
      this.OrderId = OrderId;
      this.ExpirationDate = ExpirationDate;
   }

   public final long getExpirationDate() {
      return this.ExpirationDate;
   }

   public final String getOrderId() {
      return this.OrderId;
   }

   public final String getSku() {
      return this.Sku;
   }
}

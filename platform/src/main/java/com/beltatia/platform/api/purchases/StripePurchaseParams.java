/*
 * Purchase parameters for the "Stripe" store that add an optional custom description. Constructors
 * forward sku, location, metadata and product id to PurchaseParams with the offer id always null,
 * and keep the description here. getCheckoutDescription returns it in place of the base's null.
 */
package com.beltatia.platform.api.purchases;

import java.util.Map;
import kotlin.jvm.internal.DefaultConstructorMarker;


public final class StripePurchaseParams extends PurchaseParams {
   private static final StripePurchaseParams.Companion Companion = new StripePurchaseParams.Companion(null);
   @Deprecated
   public static final String STORE_NAME = "Stripe";
   /**
    * Nullable; each shorter constructor leaves it null.
    */
   private final String customDescription;

   public StripePurchaseParams(String sku, String purchaseLocation, Map<String, String> customMetadata, String productId, String customDescription) {
      // Mask 16 makes the base default only the offer id, to null.
      super(sku, purchaseLocation, customMetadata, productId, null, 16, null);
      sku.getClass();
      purchaseLocation.getClass();
      this.customDescription = customDescription;
   }

   // Fills in defaults for the parameters flagged in mask.
   public StripePurchaseParams(String sku, String purchaseLocation, Map customMetadata, String productId, String customDescription, int mask, DefaultConstructorMarker marker) {
      // Here bit 16 means the description, not the base's offer id; bits 2, 4 and 8 behave as in
      // PurchaseParams.
      this(sku, (mask & 2) != 0 ? PurchaseParams.Companion.getDEFAULT_PURCHASE_LOCATION() : purchaseLocation, (mask & 4) != 0 ? null : customMetadata, (mask & 8) != 0 ? null : productId, (mask & 16) != 0 ? null : customDescription);
   }

   public StripePurchaseParams(String sku, String purchaseLocation) {
      this(sku, purchaseLocation, null, null, null, 28, null);
      sku.getClass();
      purchaseLocation.getClass();
   }

   public StripePurchaseParams(String sku, String purchaseLocation, Map<String, String> customMetadata) {
      this(sku, purchaseLocation, customMetadata, null, null, 24, null);
      sku.getClass();
      purchaseLocation.getClass();
   }

   public StripePurchaseParams(String sku, String purchaseLocation, Map<String, String> customMetadata, String productId) {
      this(sku, purchaseLocation, customMetadata, productId, null, 16, null);
      sku.getClass();
      purchaseLocation.getClass();
   }

   public StripePurchaseParams(String sku) {
      // Mask 30 gives location "unknown", an empty metadata map, the sku as product id and no
      // description.
      this(sku, null, null, null, null, 30, null);
      sku.getClass();
   }

   @Override
   public String getCheckoutDescription$platform_release() {
      return this.customDescription;
   }

   public final String getCustomDescription() {
      return this.customDescription;
   }

   @Override
   public String getStoreName$platform_release() {
      return STORE_NAME;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}

/*
 * Purchase parameters tagged with the store name "Aghanim". Each constructor only forwards sku,
 * location, metadata and product id to PurchaseParams, which resolves the defaults, and the one
 * override reports the store name. The offer id is never passed on, so it is always null for this
 * type.
 */
package com.beltatia.platform.api.purchases;

import java.util.Map;
import kotlin.jvm.internal.DefaultConstructorMarker;


public final class AghanimPurchaseParams extends PurchaseParams {
   private static final AghanimPurchaseParams.Companion Companion = new AghanimPurchaseParams.Companion(null);
   @Deprecated
   public static final String STORE_NAME = "Aghanim";

   public AghanimPurchaseParams(String sku, String purchaseLocation, Map<String, String> customMetadata, String productId) {
      // Passes mask 16 so the base defaults only offerId, to null; the getClass calls below throw
      // NullPointerException if sku or purchaseLocation is null.
      super(sku, purchaseLocation, customMetadata, productId, null, 16, null);
      sku.getClass();
      purchaseLocation.getClass();
   }

   // Fills in defaults for the parameters flagged in mask.
   public AghanimPurchaseParams(String sku, String purchaseLocation, Map customMetadata, String productId, int mask, DefaultConstructorMarker marker) {
      // Bit 2 swaps in "unknown", while bits 4 and 8 pass null, which the base turns into an empty
      // map and the sku. For example, new AghanimPurchaseParams("gems") uses mask 14 and ends with
      // location "unknown" and product id "gems".
      this(sku, (mask & 2) != 0 ? PurchaseParams.Companion.getDEFAULT_PURCHASE_LOCATION() : purchaseLocation, (mask & 4) != 0 ? null : customMetadata, (mask & 8) != 0 ? null : productId);
   }

   public AghanimPurchaseParams(String sku, String purchaseLocation) {
      this(sku, purchaseLocation, null, null, 12, null);
      sku.getClass();
      purchaseLocation.getClass();
   }

   public AghanimPurchaseParams(String sku, String purchaseLocation, Map<String, String> customMetadata) {
      this(sku, purchaseLocation, customMetadata, null, 8, null);
      sku.getClass();
      purchaseLocation.getClass();
   }

   public AghanimPurchaseParams(String sku) {
      this(sku, null, null, null, 14, null);
      sku.getClass();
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

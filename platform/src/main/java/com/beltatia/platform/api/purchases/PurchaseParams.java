/*
 * Base set of arguments for starting a purchase: sku, purchase location, optional offer id,
 * metadata map and product id. Every constructor ends in the five-argument one, which replaces
 * null metadata with an empty map and a null or empty product id with the sku. Subclasses override
 * the store name and checkout description, which are empty and null here.
 */
package com.beltatia.platform.api.purchases;

import com.beltatia.platform.api.PlatformBindingApi;

import java.util.Map;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.MapsKt;


public class PurchaseParams {
   private final String sku;
   private final String purchaseLocation;
   private final String offerId;
   private final Map<String, String> customMetadata;
   private final String productId;
   /**
    * Public, so subclasses read the default location through getDEFAULT_PURCHASE_LOCATION.
    */
   public static final PurchaseParams.Companion Companion = new PurchaseParams.Companion(null);
   public static final String DEFAULT_PURCHASE_LOCATION = "unknown";

   public PurchaseParams(String sku, String purchaseLocation, Map<String, String> customMetadata, String productId, String offerId) {
      super();
      sku.getClass();
      purchaseLocation.getClass();
      this.sku = sku;
      this.purchaseLocation = purchaseLocation;
      this.offerId = offerId;
      if (customMetadata == null) {
         customMetadata = MapsKt.emptyMap();
      }

      this.customMetadata = customMetadata;
      String resolvedProductId;
      // An empty string counts as missing: sku "gems_100" with product id "" yields product id
      // "gems_100".
      if (productId != null && productId.length() != 0) {
         resolvedProductId = productId;
      } else {
         resolvedProductId = sku;
      }

      this.productId = resolvedProductId;
   }

   // Fills in defaults for the parameters flagged in mask.
   public PurchaseParams(String sku, String purchaseLocation, Map customMetadata, String productId, String offerId, int mask, DefaultConstructorMarker marker) {
      // Bit 2 substitutes "unknown" for the location, and bits 4, 8 and 16 pass null for metadata,
      // product id and offer id. No bit covers sku, so it is always required.
      this(sku, (mask & 2) != 0 ? DEFAULT_PURCHASE_LOCATION : purchaseLocation, (mask & 4) != 0 ? null : customMetadata, (mask & 8) != 0 ? null : productId, (mask & 16) != 0 ? null : offerId);
   }

   public String getCheckoutDescription$platform_release() {
      return null;
   }

   public final Map<String, String> getCustomMetadata() {
      return this.customMetadata;
   }

   public final String getOfferId() {
      return this.offerId;
   }

   public final String getProductId() {
      return this.productId;
   }

   public final String getPurchaseLocation() {
      return this.purchaseLocation;
   }

   public final String getSku() {
      return this.sku;
   }

   public String getStoreName$platform_release() {
      return "";
   }

   public PurchaseParams(String sku, String purchaseLocation) {
      // Mask 28 nulls metadata, product id and offer id, which the main constructor then resolves
      // to an empty map, the sku and null.
      this(sku, purchaseLocation, null, null, null, 28, null);
      sku.getClass();
      purchaseLocation.getClass();
   }

   public PurchaseParams(String sku, String purchaseLocation, Map<String, String> customMetadata) {
      this(sku, purchaseLocation, customMetadata, null, null, 24, null);
      sku.getClass();
      purchaseLocation.getClass();
   }

   public PurchaseParams(String sku, String purchaseLocation, Map<String, String> customMetadata, String productId) {
      this(sku, purchaseLocation, customMetadata, productId, null, 16, null);
      sku.getClass();
      purchaseLocation.getClass();
   }

   public PurchaseParams(String sku) {
      // Mask 30 also applies the default location, so PurchaseParams("gems") has location
      // "unknown".
      this(sku, null, null, null, null, 30, null);
      sku.getClass();
   }

   public static final class Companion {
      @PlatformBindingApi
      public static void getDEFAULT_PURCHASE_LOCATION$annotations() {
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final String getDEFAULT_PURCHASE_LOCATION() {
         return PurchaseParams.DEFAULT_PURCHASE_LOCATION;
      }
   }
}

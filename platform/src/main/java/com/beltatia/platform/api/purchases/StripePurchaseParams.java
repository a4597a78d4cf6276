package com.beltatia.platform.api.purchases;

import java.util.Map;
import kotlin.jvm.internal.DefaultConstructorMarker;


public final class StripePurchaseParams extends PurchaseParams {
   private static final StripePurchaseParams.Companion Companion = new StripePurchaseParams.Companion(null);
   @Deprecated
   public static final String STORE_NAME = "Stripe";
   private final String customDescription;

   public StripePurchaseParams(String sku, String purchaseLocation, Map<String, String> customMetadata, String productId, String customDescription) {
      sku.getClass();
      purchaseLocation.getClass();
      // The base constructor receives mask 16, so offerId is always null for Stripe;
      // customDescription is set only after the base constructor returns.
      super(sku, purchaseLocation, customMetadata, productId, null, 16, null);
      this.customDescription = customDescription;
   }

   // Fills in defaults for the parameters flagged in mask.
   public StripePurchaseParams(String sku, String purchaseLocation, Map customMetadata, String productId, String customDescription, int mask, DefaultConstructorMarker marker) {
      if ((mask & 2) != 0) {
         purchaseLocation = PurchaseParams.Companion.getDEFAULT_PURCHASE_LOCATION();
      }

      if ((mask & 4) != 0) {
         customMetadata = null;
      }

      if ((mask & 8) != 0) {
         productId = null;
      }

      if ((mask & 16) != 0) {
         // Without a description, getCheckoutDescription returns null, the same as the base class.
         customDescription = null;
      }

      this(sku, purchaseLocation, customMetadata, productId, customDescription);
   }

   public StripePurchaseParams(String sku, String purchaseLocation) {
      sku.getClass();
      purchaseLocation.getClass();
      // Mask 28 defaults metadata, productId and customDescription.
      this(sku, purchaseLocation, null, null, null, 28, null);
   }

   public StripePurchaseParams(String sku, String purchaseLocation, Map<String, String> customMetadata) {
      sku.getClass();
      purchaseLocation.getClass();
      this(sku, purchaseLocation, customMetadata, null, null, 24, null);
   }

   public StripePurchaseParams(String sku, String purchaseLocation, Map<String, String> customMetadata, String productId) {
      sku.getClass();
      purchaseLocation.getClass();
      this(sku, purchaseLocation, customMetadata, productId, null, 16, null);
   }

   public StripePurchaseParams(String sku) {
      sku.getClass();
      // Mask 30 also replaces purchaseLocation with the shared default location.
      this(sku, null, null, null, null, 30, null);
   }

   @Override
   public String getCheckoutDescription$platform_release() {
      // Supplies the base class's checkout description from the caller's customDescription.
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

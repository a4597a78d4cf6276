/*
 * Holds one store product's display strings, its price as a whole number of micros and its product
 * type as a raw int. The float-taking constructor converts the price to micros and delegates to
 * the primary one. getPriceValue and the string methods convert back, and getProductType maps the
 * int onto a ProductType entry. equals and hashCode compare the stored fields, never the derived
 * float or enum.
 */
package com.beltatia.platform.api.purchases;

import com.beltatia.platform.api.PlatformBindingApi;

import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

public final class Product {
   private static final Product.Companion Companion = new Product.Companion(null);
   @Deprecated
   public static final float MICROS_IN_ONE = 1000000.0F;
   private final String currencyCode;
   private final String name;
   /**
    * Price in millionths of a currency unit; this, not a float, is the stored numeric price.
    */
   private final long microsPrice;
   private final String price;
   /**
    * Kept as an int so values with no matching ProductType entry still survive equals, hashCode
    * and toBuilderString.
    */
   private final int productTypeValue;
   private final String sku;

   public Product(String sku, String productName, String price, float priceValue, String currencyCode, ProductType productType) {
      // The float is widened to double before scaling: 4.99f becomes about 4.98999977 as a double,
      // times 1,000,000 gives about 4989999.77, and roundToLong yields 4990000.
      this(sku, price, MathKt.roundToLong((double) priceValue * MICROS_IN_ONE), productName, currencyCode, productType.getValue());
      sku.getClass();
      productName.getClass();
      price.getClass();
      currencyCode.getClass();
      productType.getClass();
   }

   public Product(String sku, String price, long microsPrice, String name, String currencyCode, int productTypeValue) {
      sku.getClass();
      price.getClass();
      name.getClass();
      currencyCode.getClass();
      this.sku = sku;
      this.price = price;
      this.microsPrice = microsPrice;
      this.name = name;
      this.currencyCode = currencyCode;
      this.productTypeValue = productTypeValue;
   }

   @PlatformBindingApi
   public static void getProductTypeValue$annotations() {
   }

   @Override
   public boolean equals(Object other) {
      if (other instanceof Product) {
         Product product = (Product)other;
         if (!Intrinsics.areEqual(this.sku, product.sku)) {
            return false;
         }

         if (!Intrinsics.areEqual(this.price, product.price)) {
            return false;
         }

         if (this.microsPrice != product.microsPrice) {
            return false;
         }

         if (!Intrinsics.areEqual(this.name, product.name)) {
            return false;
         }

         if (!Intrinsics.areEqual(this.currencyCode, product.currencyCode)) {
            return false;
         }

         if (this.productTypeValue == product.productTypeValue) {
            return true;
         }
      }

      return false;
   }

   public final String getCurrencyCode() {
      return this.currencyCode;
   }

   public final long getMicrosPrice$platform_release() {
      return this.microsPrice;
   }

   public final String getName() {
      return this.name;
   }

   public final String getPrice() {
      return this.price;
   }

   public final float getPriceValue() {
      // A float holds about seven significant digits, so large micro amounts come back rounded;
      // 4990000 gives 4.99.
      return (float) this.microsPrice / MICROS_IN_ONE;
   }

   public final ProductType getProductType() {
      // Linear search over the ProductType entries for the first one whose value equals the stored
      // int.
      Iterator iterator = ProductType.getEntries().iterator();

      Object match;
      while(true) {
         if (iterator.hasNext()) {
            Object entry = iterator.next();
            if (((ProductType)entry).getValue() != this.productTypeValue) {
               continue;
            }

            match = entry;
            break;
         }

         match = null;
         break;
      }

      ProductType type = (ProductType)match;
      // An int with no matching entry falls back to CONSUMABLE_IN_APP_PURCHASE, so the returned
      // type's value may differ from getProductTypeValue.
      if (type == null) {
         type = ProductType.CONSUMABLE_IN_APP_PURCHASE;
      }

      return type;
   }

   public final int getProductTypeValue() {
      return this.productTypeValue;
   }

   public final String getSku() {
      return this.sku;
   }

   @Override
   public int hashCode() {
      // Mixes the same six fields that equals compares, in the same order, with multiplier 31.
      return ((((this.sku.hashCode() * 31 + this.price.hashCode()) * 31 + Long.hashCode(this.microsPrice)) * 31 + this.name.hashCode()) * 31 + this.currencyCode.hashCode()) * 31 + this.productTypeValue;
   }

   public final String toBuilderString$platform_release() {
      float priceValue = (float) this.microsPrice / MICROS_IN_ONE;
      var builder = new StringBuilder();
      // Joins name, sku, price string, currency code, float price and raw type value with
      // semicolons and no escaping. A 4.99 USD product gives name;sku;price;USD;4.99; followed by
      // the type int.
      return builder.append(this.name).append(";").append(this.sku).append(";").append(this.price).append(";").append(this.currencyCode).append(";").append(priceValue).append(";").append(this.productTypeValue).toString();
   }

   @Override
   public String toString() {
      String sku = this.sku;
      String name = this.name;
      String price = this.price;
      float priceValue = this.getPriceValue();
      String currencyCode = this.currencyCode;
      ProductType productType = this.getProductType();
      var builder = new StringBuilder();
      // Shows the derived float price and the resolved ProductType rather than the micros and the
      // raw int.
      return builder.append("Product(sku=").append(sku).append(", name=").append(name).append(", price=").append(price).append(", priceValue=").append(priceValue).append(", currencyCode=").append(currencyCode).append(", productType=").append(productType).append(")").toString();
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}

/*
 * Turns the integer product type codes sent from Unity into ProductType values, and builds product
 * configurations from a product name and such a code. configurationOf uses decode. When decode
 * finds no match, configurationOf logs a warning and returns null, so callers must handle a
 * product that stays unregistered.
 */
package com.beltatia.platform_unity.services.purchases;

import android.util.Log;

import com.beltatia.platform.api.purchases.ProductConfiguration;
import com.beltatia.platform.api.purchases.ProductType;

import java.util.Iterator;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Converts the integer product type codes into [ProductType] values.
 */
public final class ProductTypeWire {
   public static final int UNKNOWN = -1;
   private static final String TAG = "PurchasesUnityBridge";
   public static final ProductTypeWire INSTANCE = new ProductTypeWire();

   private ProductTypeWire() {
   }

   public final ProductConfiguration configurationOf(String name, int productType) {
      name.getClass();
      ProductType type = decode(productType);
      if(type == null) {
         Log.w("PurchasesUnityBridge", "The product '" + name + "' has the unknown product type " + productType + "; it stays unregistered.");
         return null;
      } else {
         return new ProductConfiguration(name, type);
      }
   }

   /**
    * Scans the ProductType entries in declaration order and returns the first one whose value
    * equals the code. If several entries shared a value, the earliest declared would win, and a
    * code that matches no entry returns null.
    */
   public final ProductType decode(int code) {
      Iterator iterator = ProductTypeWire.EntriesMappings.entries.iterator();

      Object result;
      while(true) {
         if(iterator.hasNext()) {
            Object element = iterator.next();
            ProductType item = (ProductType)element;
            if(item.getValue() != code) {
               continue;
            }

            result = element;
            break;
         }

         result = null;
         break;
      }

      return (ProductType)result;
   }

   public static final class EntriesMappings {
      /**
       * Built once from ProductType.values(), so each decode call walks this one shared list
       * instead of a new array.
       */
      public static final EnumEntries entries = EnumEntriesKt.enumEntries(ProductType.values());
   }
}

/*
 * Marks a receipt as production or sandbox. mapType turns a nullable integer flag into one of the
 * two, and getEntries returns an entry list built once when the enum loads.
 */
package com.beltatia.platform.api.purchases;

import com.beltatia.platform.api.PlatformBindingApi;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

@PlatformBindingApi
public enum ReceiptType {
   PRODUCTION,
   SANDBOX;
   public static final ReceiptType.Companion Companion;
   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

   static {
      Companion = new ReceiptType.Companion(null);
   }

   public static ReceiptType mapType(Integer sandbox) {
      // Static entry point that forwards to the companion, so callers need not go through
      // Companion.
      return Companion.mapType$platform_release(sandbox);
   }

   public static EnumEntries getEntries() {
      return $ENTRIES;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      // Only the value 0 maps to SANDBOX; null and any other value map to PRODUCTION.
      public final ReceiptType mapType$platform_release(Integer sandbox) {
         // mapType(1) and mapType(null) both give PRODUCTION, while mapType(0) gives SANDBOX.
         if (sandbox == null || sandbox.intValue() != 0) {
            return ReceiptType.PRODUCTION;
         }

         return ReceiptType.SANDBOX;
      }
   }
}

package com.beltatia.platform.api.deviceinfo;

import dorsavan.ads.ka0;
import dorsavan.ads.pe4;

public enum PlatformType {
   ANDROID,
   EDITOR,
   IOS,
   LINUX,
   MAC,
   WINDOWS;

   /**
    * Built once from values() when the class loads, and returned by getEntries.
    */
   private static final ka0 ENTRIES = pe4.b(values());

   private PlatformType() {
   }

   public static ka0 getEntries() {
      return ENTRIES;
   }
}

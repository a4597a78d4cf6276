/*
 * Lists the platforms the device info API can report.
 */
package com.beltatia.platform.api.deviceinfo;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PlatformType {
   ANDROID,
   EDITOR,
   IOS,
   LINUX,
   MAC,
   WINDOWS;

   /**
    * Built once from values(), so getEntries returns the same list each time without cloning the
    * array again.
    */
   private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

   private PlatformType() {
   }

   public static EnumEntries getEntries() {
      return ENTRIES;
   }
}

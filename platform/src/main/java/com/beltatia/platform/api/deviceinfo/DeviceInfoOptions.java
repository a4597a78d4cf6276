/*
 * Holds an optional GPU name setting for device info; it stays null until set.
 */
package com.beltatia.platform.api.deviceinfo;

import com.beltatia.platform.api.PlatformBindingApi;

public final class DeviceInfoOptions {
   private String engineGpuName;

   /**
    * This empty method only carries the PlatformBindingApi annotation for the engineGpuName
    * property.
    */
   @PlatformBindingApi
   public static void getEngineGpuName$annotations() {
   }

   public final String getEngineGpuName() {
      return this.engineGpuName;
   }

   public final void setEngineGpuName(String engineGpuName) {
      this.engineGpuName = engineGpuName;
   }
}

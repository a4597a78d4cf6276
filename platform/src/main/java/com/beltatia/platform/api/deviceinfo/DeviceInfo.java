package com.beltatia.platform.api.deviceinfo;

import com.beltatia.platform.api.PlatformBindingApi;

import kotlin.jvm.functions.Function1;

public interface DeviceInfo {
   @PlatformBindingApi
   long availableMemoryMB();

   /**
    * The result arrives through the callback. DeviceInfoExtensionsKt offers it as a suspending
    * call.
    */
   void fetchInstalledWildlifeApps(Function1 callback);

   String getModel();

   RegionInfo getRegion();

   SystemInfo getSystem();
}

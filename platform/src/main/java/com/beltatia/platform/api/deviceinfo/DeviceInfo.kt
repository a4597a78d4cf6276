/*
 * Exposes the device model, region and system, available memory for the Unity bindings, and
 * installed apps by callback.
 */
package com.beltatia.platform.api.deviceinfo

import com.beltatia.platform.api.PlatformBindingApi


interface DeviceInfo {
   @PlatformBindingApi
   fun availableMemoryMB(): Long

   fun fetchInstalledWildlifeApps(callback: (List<WildlifeApp>) -> Unit)

   val model: String

   val region: RegionInfo

   val system: SystemInfo
}

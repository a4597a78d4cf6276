/*
 * Holds one immutable description of a device: platform, OS version, memory size, GPU, API level,
 * brand and device strings, a services flag and chip details. Every field is final and set once by
 * the constructor, and each getter returns its field unchanged. equals and hashCode read the same
 * fields in the same order, so instances that compare equal also hash alike and can serve as map
 * keys or set members.
 */
package com.beltatia.platform.api.deviceinfo;

import kotlin.jvm.internal.Intrinsics;

/**
 * Snapshot of device facts. equals, hashCode and toString all cover the twelve fields, so adding a
 * field means updating all three together.
 */
public final class SystemInfo {
   /**
    * Compared by identity in equals and hashed with its own hashCode, which throws if platform is
    * null.
    */
   private final PlatformType platform;
   /**
    * May be null: equals compares it with areEqual and toString prints the text null.
    */
   private final String version;
   /**
    * No unit is fixed by this class; the raw int is compared with != and added directly into the
    * hash.
    */
   private final int totalMemorySize;
   private final String gpuName;
   private final int apiLevel;
   private final String brand;
   private final String device;
   /**
    * Read through isGooglePlayServicesAvailable() rather than a get-prefixed getter, unlike the
    * other fields.
    */
   private final boolean isGooglePlayServicesAvailable;
   private final String androidId;
   private final String socManufacturer;
   private final String socModel;
   private final String hardware;

   /**
    * Values are stored as given with no checks. totalMemorySize and apiLevel have no enforced
    * range.
    */
   public SystemInfo(PlatformType platform, String version, int totalMemorySize, String gpuName, int apiLevel, String brand, String device, boolean isGooglePlayServicesAvailable, String androidId, String socManufacturer, String socModel, String hardware) {
      super();
      this.platform = platform;
      this.version = version;
      this.totalMemorySize = totalMemorySize;
      this.gpuName = gpuName;
      this.apiLevel = apiLevel;
      this.brand = brand;
      this.device = device;
      this.isGooglePlayServicesAvailable = isGooglePlayServicesAvailable;
      this.androidId = androidId;
      this.socManufacturer = socManufacturer;
      this.socModel = socModel;
      this.hardware = hardware;
   }

   /**
    * Checks fields in constructor order and returns false at the first mismatch; strings go
    * through Intrinsics.areEqual, which treats two nulls as equal, while the two ints and the
    * boolean use direct comparison.
    */
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SystemInfo)) {
         return false;
      } else {
         // Enum constants are single instances, so an identity comparison is enough.
         PlatformType platform = this.platform;
         if (platform != ((SystemInfo)other).platform) {
            return false;
         } else {
            String value = this.version;
            String otherValue = ((SystemInfo)other).version;
            // version may be null on either side; areEqual returns true only when both are null or
            // both hold equal text.
            if (!Intrinsics.areEqual(value, otherValue)) {
               return false;
            } else if (this.totalMemorySize != ((SystemInfo)other).totalMemorySize) {
               return false;
            } else {
               value = this.gpuName;
               if (!Intrinsics.areEqual(value, ((SystemInfo)other).gpuName)) {
                  return false;
               } else if (this.apiLevel != ((SystemInfo)other).apiLevel) {
                  return false;
               } else {
                  value = this.brand;
                  if (!Intrinsics.areEqual(value, ((SystemInfo)other).brand)) {
                     return false;
                  } else {
                     value = this.device;
                     if (!Intrinsics.areEqual(value, ((SystemInfo)other).device)) {
                        return false;
                     } else {
                        boolean available = this.isGooglePlayServicesAvailable;
                        if (available != ((SystemInfo)other).isGooglePlayServicesAvailable) {
                           return false;
                        } else {
                           value = this.androidId;
                           if (!Intrinsics.areEqual(value, ((SystemInfo)other).androidId)) {
                              return false;
                           } else {
                              value = this.socManufacturer;
                              if (!Intrinsics.areEqual(value, ((SystemInfo)other).socManufacturer)) {
                                 return false;
                              } else {
                                 value = this.socModel;
                                 if (!Intrinsics.areEqual(value, ((SystemInfo)other).socModel)) {
                                    return false;
                                 } else {
                                    value = this.hardware;
                                    // Reaching this line means the first eleven fields matched, so
                                    // the hardware comparison alone decides the result.
                                    return Intrinsics.areEqual(value, ((SystemInfo)other).hardware);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   public final String getAndroidId() {
      return this.androidId;
   }

   public final int getApiLevel() {
      return this.apiLevel;
   }

   public final String getBrand() {
      return this.brand;
   }

   public final String getDevice() {
      return this.device;
   }

   public final String getGpuName() {
      return this.gpuName;
   }

   public final String getHardware() {
      return this.hardware;
   }

   public final PlatformType getPlatform() {
      return this.platform;
   }

   public final String getSocManufacturer() {
      return this.socManufacturer;
   }

   public final String getSocModel() {
      return this.socModel;
   }

   public final int getTotalMemorySize() {
      return this.totalMemorySize;
   }

   public final String getVersion() {
      return this.version;
   }

   /**
    * Mixes the same twelve fields that equals reads, so two equal instances produce the same
    * value.
    */
   public int hashCode() {
      // An enum's hashCode is identity-based, so this value, and with it the whole result, can
      // differ between runs of the program.
      int hash = this.platform.hashCode();
      String value = this.version;
      // A byte holds the flag and is widened to int when mixed into the hash.
      byte flag = 0;
      int part;
      // A null version contributes 0. Every other object field is hashed directly and must not be
      // null.
      if (value != null) {
         part = value.hashCode();
      } else {
         part = 0;
      }

      // Each step multiplies the running hash by 31 before adding the next field. For example,
      // platform p, version v and memory m give ((p*31 + v)*31 + m)*31 before gpuName is added.
      hash = ((hash * 31 + part) * 31 + this.totalMemorySize) * 31;
      // The running hash already ends with a multiply by 31, so gpuName's hash is added with no
      // further multiply in the return expression.
      part = this.gpuName.hashCode();
      // brand is held here and only hashed inside the return expression, next to apiLevel.
      value = this.brand;
      int deviceHash = this.device.hashCode();
      // The boolean contributes 1 for true and 0 for false.
      if (this.isGooglePlayServicesAvailable) {
         flag = 1;
      }

      // Fields are mixed in constructor order, and int overflow wraps silently.
      return ((((((((hash + part) * 31 + this.apiLevel) * 31 + value.hashCode()) * 31 + deviceHash) * 31 + flag) * 31 + this.androidId.hashCode()) * 31 + this.socManufacturer.hashCode()) * 31 + this.socModel.hashCode()) * 31 + this.hardware.hashCode();
   }

   public final boolean isGooglePlayServicesAvailable() {
      return this.isGooglePlayServicesAvailable;
   }

   /**
    * Builds the text with one StringBuilder, field names and values in constructor order, e.g.
    * SystemInfo(platform=ANDROID, version=..., totalMemorySize=..., ...); null strings print as
    * null and the boolean as true or false.
    */
   public String toString() {
      PlatformType platform = this.platform;
      String version = this.version;
      int totalMemorySize = this.totalMemorySize;
      String gpuName = this.gpuName;
      int apiLevel = this.apiLevel;
      String brand = this.brand;
      String device = this.device;
      boolean isGooglePlayServicesAvailable = this.isGooglePlayServicesAvailable;
      String androidId = this.androidId;
      String socManufacturer = this.socManufacturer;
      String socModel = this.socModel;
      String hardware = this.hardware;
      StringBuilder builder = new StringBuilder();
      builder.append("SystemInfo(platform=");
      builder.append(platform);
      builder.append(", version=");
      builder.append(version);
      builder.append(", totalMemorySize=");
      builder.append(totalMemorySize);
      builder.append(", gpuName=");
      builder.append(gpuName);
      builder.append(", apiLevel=");
      builder.append(apiLevel);
      builder.append(", brand=");
      builder.append(brand);
      builder.append(", device=");
      builder.append(device);
      builder.append(", isGooglePlayServicesAvailable=");
      builder.append(isGooglePlayServicesAvailable);
      builder.append(", androidId=");
      builder.append(androidId);
      builder.append(", socManufacturer=");
      builder.append(socManufacturer);
      builder.append(", socModel=");
      builder.append(socModel);
      builder.append(", hardware=");
      builder.append(hardware);
      builder.append(")");
      return builder.toString();
   }
}

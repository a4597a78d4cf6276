/*
 * Immutable value holding a region's country code, language code and time-zone offset as strings,
 * with equality, hashing and text form over all three.
 */
package com.beltatia.platform.api.deviceinfo;

import kotlin.jvm.internal.Intrinsics;

public final class RegionInfo {
   private final String countryCode;
   private final String languageCode;
   private final String timeZoneOffset;

   public RegionInfo(String countryCode, String languageCode, String timeZoneOffset) {
      super();
      this.countryCode = countryCode;
      this.languageCode = languageCode;
      this.timeZoneOffset = timeZoneOffset;
   }

   /**
    * Compares the fields in declaration order using null-tolerant equality and stops at the first
    * mismatch, so two instances are equal only when all three strings match.
    */
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof RegionInfo)) {
         return false;
      } else {
         String value = this.countryCode;
         if (!Intrinsics.areEqual(value, ((RegionInfo)other).countryCode)) {
            return false;
         } else {
            value = this.languageCode;
            if (!Intrinsics.areEqual(value, ((RegionInfo)other).languageCode)) {
               return false;
            } else {
               value = this.timeZoneOffset;
               return Intrinsics.areEqual(value, ((RegionInfo)other).timeZoneOffset);
            }
         }
      }
   }

   public final String getCountryCode() {
      return this.countryCode;
   }

   public final String getLanguageCode() {
      return this.languageCode;
   }

   public final String getTimeZoneOffset() {
      return this.timeZoneOffset;
   }

   /**
    * Chains field hashes with multiplier 31: for hashes a, b, c the result is (a*31 + b)*31 + c,
    * wrapping on int overflow. Each field is dereferenced directly, so all three must be non-null
    * when this is called.
    */
   public int hashCode() {
      return (this.countryCode.hashCode() * 31 + this.languageCode.hashCode()) * 31 + this.timeZoneOffset.hashCode();
   }

   /**
    * For example, fields "US", "en", "+01:00" print as RegionInfo(countryCode=US, languageCode=en,
    * timeZoneOffset=+01:00).
    */
   public String toString() {
      String countryCode = this.countryCode;
      String languageCode = this.languageCode;
      String timeZoneOffset = this.timeZoneOffset;
      return "RegionInfo(countryCode=" + countryCode + ", languageCode=" + languageCode + ", timeZoneOffset=" + timeZoneOffset + ")";
   }
}

/*
 * Immutable value describing an app by bundle id, package name, project id and URL schemes, with
 * equality, hashing and text form over all four fields. The scheme list is stored as the reference
 * the caller passed in, not a copy.
 */
package com.beltatia.platform.api.deviceinfo;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class WildlifeApp {
   private final String bundleId;
   private final String packageName;
   private final String projectId;
   /**
    * Because this reference is shared with the caller, later changes to that list show up in
    * equals, hashCode and toString.
    */
   private final List<String> urlSchemes;

   public WildlifeApp(String bundleId, String packageName, String projectId, List<String> urlSchemes) {
      super();
      this.bundleId = bundleId;
      this.packageName = packageName;
      this.projectId = projectId;
      this.urlSchemes = urlSchemes;
   }

   /**
    * Checks the three strings first, then the scheme lists. The lists compare with List.equals,
    * which needs the same elements in the same order, so [a, b] and [b, a] are not equal.
    */
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof WildlifeApp)) {
         return false;
      } else {
         String value = this.bundleId;
         if (!Intrinsics.areEqual(value, ((WildlifeApp)other).bundleId)) {
            return false;
         } else {
            value = this.packageName;
            if (!Intrinsics.areEqual(value, ((WildlifeApp)other).packageName)) {
               return false;
            } else {
               value = this.projectId;
               if (!Intrinsics.areEqual(value, ((WildlifeApp)other).projectId)) {
                  return false;
               } else {
                  List schemes = this.urlSchemes;
                  List otherSchemes = ((WildlifeApp)other).urlSchemes;
                  return Intrinsics.areEqual(schemes, otherSchemes);
               }
            }
         }
      }
   }

   public final String getBundleId() {
      return this.bundleId;
   }

   public final String getPackageName() {
      return this.packageName;
   }

   public final String getProjectId() {
      return this.projectId;
   }

   public final List<String> getUrlSchemes() {
      return this.urlSchemes;
   }

   /**
    * Extends the 31-multiplier chain to four fields, ((a*31 + b)*31 + c)*31 + d, where d is the
    * list's order-dependent hash. Every field is dereferenced, so none may be null here.
    */
   public int hashCode() {
      return ((this.bundleId.hashCode() * 31 + this.packageName.hashCode()) * 31 + this.projectId.hashCode()) * 31 + this.urlSchemes.hashCode();
   }

   /**
    * The list prints in its own toString form, for example urlSchemes=[one, two].
    */
   public String toString() {
      String bundleId = this.bundleId;
      String packageName = this.packageName;
      String projectId = this.projectId;
      List urlSchemes = this.urlSchemes;
      return "WildlifeApp(bundleId=" + bundleId + ", packageName=" + packageName + ", projectId=" + projectId + ", urlSchemes=" + urlSchemes + ")";
   }
}

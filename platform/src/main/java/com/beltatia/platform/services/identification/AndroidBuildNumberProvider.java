/*
 * Reports the installed app's version code as a decimal string by asking PackageManager about this
 * context's own package; when that lookup fails it logs a warning and returns a fixed marker
 * string instead.
 */
package com.beltatia.platform.services.identification;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AndroidBuildNumberProvider implements BuildNumberProvider {
   /**
    * Returned in place of a version code when the package cannot be found.
    */
   @Deprecated
   public static final String FALLBACK_BUILD_NUMBER = "android-build-number-not-available";
   private static final Companion Companion = new Companion(null);
   private final Context context;

   @Override
   public String buildNumber() {
      long versionCode;
      try {
    	  
         PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
         // API level 28 and above read the long version code, and older levels read the int field;
         // either way a version code of 42 yields "42".
         if (android.os.Build.VERSION.SDK_INT >= 28) {
            versionCode = packageInfo.getLongVersionCode();
            return String.valueOf(versionCode);
         } else {
            return String.valueOf(packageInfo.versionCode);
         }
      
      } catch (PackageManager.NameNotFoundException e) {
         IdentificationLog.INSTANCE.w("Failed to read app build number from PackageManager; using fallback value.", e);
         return FALLBACK_BUILD_NUMBER;
      }
   }

   public AndroidBuildNumberProvider(Context context) {
      this.context = context;
   }

   public static final class Companion {
	   private Companion() {
		   
	   }
	   
	   public Companion(DefaultConstructorMarker marker) {
	      this();
	   }
	}
	
}

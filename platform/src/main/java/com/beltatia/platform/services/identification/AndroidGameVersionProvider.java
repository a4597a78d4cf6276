/*
 * Reports the installed app's version name from PackageManager, substituting a fixed marker string
 * when the package lookup fails or the package has no version name.
 */
package com.beltatia.platform.services.identification;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AndroidGameVersionProvider implements GameVersionProvider {
	
   /**
    * The same marker covers both the missing-name case and the lookup-failure case, so callers
    * cannot tell them apart by value.
    */
   @Deprecated
   public static final String FALLBACK_GAME_VERSION = "android-game-version-not-available";
   private static final Companion Companion = new Companion(null);
   private final Context context;

   @Override
   public String gameVersion() {
	   String version;
      try {
         PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
         String versionName = packageInfo.versionName;
         // A package with no versionName yields null here, which maps to the fallback without
         // logging; only the lookup failure below logs a warning.
         version = versionName == null ? FALLBACK_GAME_VERSION : versionName;
       
      } catch (PackageManager.NameNotFoundException e) {
    	  
            IdentificationLog.INSTANCE.w("Failed to read the app version from PackageManager; using fallback value.", e);
            version = FALLBACK_GAME_VERSION;
      }
       
      return version;
   }
   
   public AndroidGameVersionProvider(Context context) {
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

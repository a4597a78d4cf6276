/*
 * Gives binding callers access to identity storage without holding a service object: it can build
 * the same file store the service uses, or check whether an identity is already saved.
 */
package com.beltatia.platform.services.identification;

import com.beltatia.platform.api.identification.IdentificationOptions;
import android.content.Context;

import com.beltatia.platform.api.PlatformBindingApi;
import com.beltatia.platform.api.PlatformEnvironment;
import com.beltatia.platform.utilities.filestorage.FileStorage;

import kotlin.jvm.internal.DefaultConstructorMarker;

@PlatformBindingApi
public final class IdentityStores {
	public static final String STATE_FILE = "state";
   public static final IdentityStores INSTANCE = new IdentityStores();

   private IdentityStores() {
   }

   public final boolean hasPersistedIdentity(Context context, String projectId, PlatformEnvironment environment) {
      // Builds a full dependency set and a fresh IdentificationImpl with default options just for
      // this query, so each call repeats the provider and store setup.
      IdentificationDependencies dependencies =  new IdentificationDependencies(context, projectId, environment);
	   
      return (new IdentificationImpl(dependencies, new IdentificationOptions())).hasPersistedIdentity();
   }

   public final FileStorage makeStore(Context context, String projectId, PlatformEnvironment environment) {
      return IdentificationDependencies.Companion.makeStore(context, projectId, environment);
   }

}

/*
 * Bundles the identity service's collaborators: project and environment, a file store, a
 * first-install store, device, build, version and bundle id providers, a clock and an id source.
 * The Context constructor gives the Android providers the application context and builds the store
 * through Companion.makeStore. It then goes through the mask constructor so the remaining pieces
 * get defaults. The full constructor lets a caller pass every piece directly. Every field is
 * final, so an instance never changes after it is built.
 */
package com.beltatia.platform.services.identification;

import com.google.gson.Gson;
import android.content.Context;

import com.beltatia.platform.api.PlatformEnvironment;
import com.beltatia.platform.api.PlatformService;
import com.beltatia.platform.utilities.dateprovider.DateProvider;
import com.beltatia.platform.utilities.dateprovider.SystemDateProvider;
import com.beltatia.platform.utilities.filestorage.FileStorage;
import com.beltatia.platform.utilities.filestorage.JsonFileStorage;
import com.beltatia.platform.utilities.idprovider.GuidIdProvider;
import com.beltatia.platform.utilities.idprovider.IdProvider;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class IdentificationDependencies {
	public static final Companion Companion = new Companion(null);

	/**
	 * Names the project; together with the environment it keys the file store that makeStore
	 * builds.
	 */
	private final String projectId;
		
	private final PlatformEnvironment environment;
	
	/**
	 * File-backed storage keyed by project and environment.
	 */
	private final FileStorage store;
	
	private final DeviceIdProvider deviceIdProvider;
	
	private final GameVersionProvider gameVersionProvider;
	
	private final BuildNumberProvider buildNumberProvider;
	
	private final BundleIdProvider bundleIdProvider;
	
	/**
	 * Clock, which defaults to SystemDateProvider.
	 */
	private final DateProvider dateProvider;

	/**
	 * Source of generated ids, which defaults to GuidIdProvider.
	 */
	private final IdProvider idProvider;
	
	/**
	 * First-install record store; the Context constructor leaves it as the no-op store, which
	 * saves nothing and reports no first install.
	 */
	private final IdentificationPersistentStore persistentStore;
	
	public final String getProjectId() {
		return this.projectId;
	}

	public final PlatformEnvironment getEnvironment() {
		return this.environment;
	}
	
	/**
	 * These accessors return the fields exactly as the constructor stored them.
	 */
	public final FileStorage getStore$platform_release() {
		return this.store;
	}
	
	public final IdentificationPersistentStore getPersistentStore$platform_release() {
		return this.persistentStore;
	}
	
	public final DeviceIdProvider getDeviceIdProvider$platform_release() {
		return this.deviceIdProvider;
	}
	
	public final BuildNumberProvider getBuildNumberProvider$platform_release() {
		return this.buildNumberProvider;
	}
	
	public final GameVersionProvider getGameVersionProvider$platform_release() {
		return this.gameVersionProvider;
	}
	
	public final BundleIdProvider getBundleIdProvider$platform_release() {
		return this.bundleIdProvider;
	}
	
	public final DateProvider getDateProvider$platform_release() {
		return this.dateProvider;
	}
	
	public final IdProvider getIdProvider$platform_release() {
		return this.idProvider;
	}
	
	/**
	 * Stores each argument as given, with no null checks here.
	 */
	public IdentificationDependencies(String projectId, PlatformEnvironment environment, FileStorage store, IdentificationPersistentStore persistentStore, DeviceIdProvider deviceIdProvider, BuildNumberProvider buildNumberProvider, GameVersionProvider gameVersionProvider, BundleIdProvider bundleIdProvider, DateProvider dateProvider, IdProvider idProvider) {
		this.projectId = projectId;
	    this.environment = environment;
	    this.store = store;
	    this.persistentStore = persistentStore;
	    this.deviceIdProvider = deviceIdProvider;
	    this.buildNumberProvider = buildNumberProvider;
	    this.gameVersionProvider = gameVersionProvider;
	    this.bundleIdProvider = bundleIdProvider;
	    this.dateProvider = dateProvider;
	    this.idProvider = idProvider;
	}
	
	// Default-arguments constructor: mask bits 8, 0x100 and 0x200 select the default persistent store, date provider and id provider.
	public IdentificationDependencies(String projectId, PlatformEnvironment environment, FileStorage store, IdentificationPersistentStore persistentStore, DeviceIdProvider deviceIdProvider, BuildNumberProvider buildNumberProvider, GameVersionProvider gameVersionProvider, BundleIdProvider bundleIdProvider, DateProvider dateProvider, IdProvider idProvider, int mask, DefaultConstructorMarker marker) {
	     // Each default is created new per call, so two dependency sets built this way never share
	     // a persistent store, clock or id source.
	     this(projectId, environment, store,
	    		 (mask & 8) != 0 ? (IdentificationPersistentStore)(new NoOpIdentificationPersistentStore()) : persistentStore,
	    		 deviceIdProvider, buildNumberProvider, gameVersionProvider, bundleIdProvider,
	    		 (mask & 256) != 0 ? (DateProvider)(new SystemDateProvider()) : dateProvider,
	    		 (mask & 512) != 0 ? (IdProvider)(new GuidIdProvider()) : idProvider);
   }
	
		
	public IdentificationDependencies(Context context, String projectId, PlatformEnvironment environment) {
		// Mask 776 is 8 + 256 + 512, so the null persistent store, clock and id source are
		// replaced by NoOpIdentificationPersistentStore, SystemDateProvider and GuidIdProvider.
		// Each provider gets the application context, so none of them holds on to the caller's
		// possibly short-lived context. requireNonNull throws if that context is null.
		this(projectId, environment, Companion.makeStore(context, projectId, environment), (IdentificationPersistentStore)null, new AndroidDeviceIdProvider((Context)Objects.requireNonNull(context.getApplicationContext()), (IdProvider)null, 2, (DefaultConstructorMarker)null), new AndroidBuildNumberProvider((Context)Objects.requireNonNull(context.getApplicationContext())), (GameVersionProvider)(new AndroidGameVersionProvider((Context)Objects.requireNonNull(context.getApplicationContext()))), (BundleIdProvider)(new AndroidBundleIdProvider((Context)Objects.requireNonNull(context.getApplicationContext()))), (DateProvider)null, (IdProvider)null, 776, (DefaultConstructorMarker)null);
	}
		
   public static final class Companion {
	   
	   public final FileStorage makeStore(Context context, final String projectId, PlatformEnvironment environment) {
         Object service = PlatformService.IDENTIFICATION;
         Context applicationContext = (Context)Objects.requireNonNull(context.getApplicationContext());

         // The tenant key derived from project and environment names the storage, so the storage
         // is keyed by both together.
         String tenantKey = IdentificationImpl.Companion.tenantKey$platform_release(projectId, environment);
         // A new Gson instance is created for each store.
         FileStorage storage = (FileStorage)(new JsonFileStorage(applicationContext, (PlatformService)service, tenantKey, new Gson(), null));
         
         return storage;
      }
	   
	   private Companion() 
	   {
	      
	   }

	   public Companion(DefaultConstructorMarker marker) {
	      this();
	   }
   }
}

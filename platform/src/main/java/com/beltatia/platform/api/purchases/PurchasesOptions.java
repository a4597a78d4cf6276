/*
 * Settings for setting up purchases: product configurations, an optional callback that takes the
 * initialization Outcome, custom metadata and the stores to use. It also carries a mutable debug
 * flag and a set of enabled services. Every shorter constructor funnels through the mask
 * constructor into the four-argument one, which gets an empty list, no callback, an empty map or a
 * set holding only NATIVE for each omitted argument. The collections are stored as the references
 * passed in.
 */
package com.beltatia.platform.api.purchases;

import com.beltatia.platform.api.PlatformBindingApi;

import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import com.beltatia.platform.api.Outcome;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;


public final class PurchasesOptions {
   /**
    * Starts false; no constructor sets it, only setDebug.
    */
   private boolean debug;
   private final Map<String, String> customMetadata;
   /**
    * Starts as an empty set and is replaced as a whole by setEnabledServices.
    */
   private Set<String> enabledServices;
   private final Function1<? super Outcome<Unit, PurchasesInitializationError>, Unit> onInitialized;
   private final List<ProductConfiguration> productConfigs;
   private final Set<StoreType> stores;

   public PurchasesOptions(List<ProductConfiguration> productConfigs, Function1<? super Outcome<Unit, PurchasesInitializationError>, Unit> onInitialized, Map<String, String> customMetadata, Set<? extends StoreType> stores) {
      super();
      productConfigs.getClass();
      customMetadata.getClass();
      stores.getClass();
      this.customMetadata = customMetadata;
      // Unchecked cast; the set is stored as given.
      this.stores = (Set<StoreType>) stores;
      this.productConfigs = productConfigs;
      // May be null, which the mask constructor passes when bit 2 is set.
      this.onInitialized = onInitialized;
      this.enabledServices = SetsKt.emptySet();
   }

   // Fills in defaults for the parameters flagged in mask.
   public PurchasesOptions(List productConfigs, Function1<? super Outcome<Unit, PurchasesInitializationError>, Unit> onInitialized, Map customMetadata, Set stores, int mask, DefaultConstructorMarker marker) {
      // Bits 1, 2, 4 and 8 default the product configs, callback, metadata and stores. new
      // PurchasesOptions() passes 15 and gets an empty list, a null callback, an empty map and a
      // set of NATIVE.
      this((mask & 1) != 0 ? CollectionsKt.emptyList() : productConfigs, (mask & 2) != 0 ? null : onInitialized, (mask & 4) != 0 ? MapsKt.emptyMap() : customMetadata, (mask & 8) != 0 ? SetsKt.setOf(StoreType.NATIVE) : stores);
   }

   public PurchasesOptions(List<ProductConfiguration> productConfigs, Function1<? super Outcome<Unit, PurchasesInitializationError>, Unit> onInitialized, Map<String, String> customMetadata) {
      // Mask 8 only defaults the stores to NATIVE.
      this(productConfigs, onInitialized, customMetadata, null, 8, null);
      productConfigs.getClass();
      customMetadata.getClass();
   }

   public PurchasesOptions(List<ProductConfiguration> productConfigs, Function1<? super Outcome<Unit, PurchasesInitializationError>, Unit> onInitialized) {
      // Mask 12 defaults metadata and stores.
      this(productConfigs, onInitialized, null, null, 12, null);
      productConfigs.getClass();
   }

   public PurchasesOptions(List<ProductConfiguration> productConfigs) {
      this(productConfigs, null, null, null, 14, null);
      productConfigs.getClass();
   }

   public PurchasesOptions() {
      this(null, null, null, null, 15, null);
   }

   @PlatformBindingApi
   public static void getDebug$annotations() {
   }

   @PlatformBindingApi
   public static void getEnabledServices$annotations() {
   }

   public final Map<String, String> getCustomMetadata() {
      return this.customMetadata;
   }

   public final boolean getDebug() {
      return this.debug;
   }

   public final Set<String> getEnabledServices() {
      return this.enabledServices;
   }

   public final Function1<? super Outcome<Unit, PurchasesInitializationError>, Unit> getOnInitialized$platform_release() {
      return this.onInitialized;
   }

   public final List<ProductConfiguration> getProductConfigs$platform_release() {
      return this.productConfigs;
   }

   public final Set<StoreType> getStores() {
      return this.stores;
   }

   public final void setDebug(boolean debug) {
      this.debug = debug;
   }

   public final void setEnabledServices(Set value) {
      // Rejects null with NullPointerException; the given set becomes the field itself.
      value.getClass();
      this.enabledServices = value;
   }
}

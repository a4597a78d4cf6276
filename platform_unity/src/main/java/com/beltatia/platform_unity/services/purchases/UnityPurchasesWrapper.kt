/*
 * Exposes purchases operations as static entry points for the Unity side, all sharing one
 * PurchasesImpl held in a single field. One of the two init methods must run first, and only after
 * the Identification and Networking bridges hold their objects. Until then every query and
 * transaction call does nothing or returns empty or null. A second init call updates the existing
 * instance instead of building another one. Product ids and types arrive as parallel arrays and
 * are zipped into a map before being passed on.
 */
package com.beltatia.platform_unity.services.purchases

import android.app.Activity
import com.solsalor.fdk.slho
import com.eldatec.libs.core.Logger
import com.beltatia.platform.services.purchases.CustomPlayerIdProvider
import com.beltatia.platform.services.purchases.PurchasesImpl
import com.beltatia.platform.services.purchases.PurchasesProductsCache
import com.beltatia.platform_unity.services.identification.IdentificationUnityBridge
import com.beltatia.platform_unity.services.networking.NetworkingUnityBridge

@Suppress("unused")
object UnityPurchasesWrapper {

    /**
     * Null until an init call builds successfully; every other method checks it and quietly does
     * nothing while it is null.
     */
    internal var instance: PurchasesImpl? = null

    // ---- Builder: Flexion ----

    @JvmStatic
    fun initWithFlexion(
        activity: Activity,
        productIds: Array<String>,
        productTypes: IntArray,
        debugMode: Boolean,
        customPlayerId: String,
    ) {
        Logger.log(activity, "Initializing Flexion Billing")
        val productsMap = toProductTypes(productIds, productTypes)

        // A repeat call keeps the existing instance and passes an empty service set; activity,
        // debugMode and customPlayerId are not applied to it.
        instance?.let {
            Logger.warn(UnityPurchasesWrapper::class.java, "Already initialized, instance will be updated")
            it.updateInstance(productsMap, emptySet())
            return
        }

        val identification = IdentificationUnityBridge.INSTANCE.identification
        val networking = NetworkingUnityBridge.networking
        // When either dependency is missing, instance stays null, so a later init call can still
        // build.
        if (identification == null || networking == null) {
            Logger.warn(
                UnityPurchasesWrapper::class.java,
                "Identification and Networking must be initialized before Purchases; skipping the build.",
            )
            return
        }

        instance = PurchasesBuilderFactory.INSTANCE.createBuilder(activity, debugMode, customPlayerId, identification, networking)
            .withFlexion()
            .withProductTypes(productsMap)
            .build()
    }

    // ---- Builder: Google ----

    @JvmStatic
    fun initWithGoogle(
        activity: Activity,
        productIds: Array<String>,
        productTypes: IntArray,
        enabledServices: Array<String>,
        knownPlayerIds: Map<String, String>,
        debugMode: Boolean,
        customPlayerId: String,
    ) {
        val productsMap = toProductTypes(productIds, productTypes)
        val services = enabledServices.toSet()
        // Stored under the "default" key before the initialized check, so the known player ids are
        // replaced even on a repeat call.
        setCustomPayload(knownPlayerIds)

        instance?.let {
            Logger.warn(UnityPurchasesWrapper::class.java, "Already initialized, instance will be updated")
            // Unlike the Flexion path, a repeat call here forwards the requested services.
            it.updateInstance(productsMap, services)
            return
        }

        Logger.log(activity, "Initializing Google Billing")
        val identification = IdentificationUnityBridge.INSTANCE.identification
        val networking = NetworkingUnityBridge.networking
        if (identification == null || networking == null) {
            Logger.warn(
                UnityPurchasesWrapper::class.java,
                "Identification and Networking must be initialized before Purchases; skipping the build.",
            )
            return
        }

        instance = PurchasesBuilderFactory.INSTANCE.createBuilder(activity, debugMode, customPlayerId, identification, networking)
            .withGoogle()
            .withProductTypes(productsMap)
            .withEnabledServices(services)
            .build()
    }

    @JvmStatic
    fun setCustomPayload(payload: Map<String, String>, key: String = "default") {
        // Writes into the factory's shared customPayload map, so a second call with the same key
        // overwrites the earlier payload.
        PurchasesBuilderFactory.INSTANCE.customPayload[key] = payload
    }

    // ---- Product queries ----

    @JvmStatic
    fun getProductsList(): String {
        // Joins each product's builder string with "|" and no trailing separator, so three
        // products give "a|b|c"; a missing instance or null list gives "".
        val builder = StringBuilder()
        instance?.productsList?.let { products ->
            val iterator = products.iterator()
            while (iterator.hasNext()) {
                builder.append(ProductBuilderStringKt.toBuilderString(iterator.next()))
                if (iterator.hasNext()) builder.append("|")
            }
        }
        return builder.toString()
    }

    /**
     * Returns the products list of the running instance, or the one stored in the products cache
     * when Purchases has not been initialized yet.
     */
    @JvmStatic
    fun getCachedProductsList(activity: Activity): String {
        val current = instance
        return if (current != null) {
            // A null cached list on the running instance becomes an empty string; the products
            // cache is read only when no instance exists.
            current.cachedProductsList.orEmpty()
        } else {
            PurchasesProductsCache.create(activity).get()
        }
    }

    @JvmStatic
    fun getCountryCode(): String? = instance?.countryCode

    /**
     * Without an instance this returns an empty string rather than null, unlike getCountryCode.
     */
    @JvmStatic
    @Throws(slho::class)
    fun getStoreUrl(): String = instance?.storeUrl ?: ""

    @JvmStatic
    fun requestProducts() {
        instance?.requestProducts()
    }

    /**
     * New ids and types are zipped with the same rules used at init.
     */
    @JvmStatic
    fun requestNewProducts(productIds: Array<String>, productTypes: IntArray) {
        instance?.requestNewProducts(toProductTypes(productIds, productTypes))
    }

    // ---- Transactions ----

    @JvmStatic
    fun buy(activity: Activity, productId: String, personalizedPrice: String, transactionId: String?) {
        // The instance takes the product id before the activity, the reverse of this method's
        // order.
        instance?.buy(productId, activity, personalizedPrice, transactionId)
    }

    @JvmStatic
    fun finishTransaction(transactionId: String, isSuccessful: Boolean) {
        instance?.finishTransaction(transactionId, isSuccessful)
    }

    @JvmStatic
    fun restorePurchases() {
        instance?.restorePurchases()
    }

    @JvmStatic
    fun setCustomPlayerId(customPlayerId: String?) {
        // Each call installs a new provider returning the captured value, null included; calls
        // made before init are lost.
        instance?.setCustomPlayerIdProvider(object : CustomPlayerIdProvider() {
            override fun onCustomPlayerIdRequested(): String? = customPlayerId
        })
    }

    // ---- Mapping ----

    // Pairs each product id with the type at the same index; ids without a type get -1.
    private fun toProductTypes(productIds: Array<String>, productTypes: IntArray): Map<String, Int> {
        // Ids [a, b, c] with types [1, 2] give {a=1, b=2, c=-1}; extra types are ignored, and a
        // repeated id keeps its last type.
        return productIds.mapIndexed { index, id -> id to productTypes.getOrElse(index) { -1 } }.toMap()
    }
}

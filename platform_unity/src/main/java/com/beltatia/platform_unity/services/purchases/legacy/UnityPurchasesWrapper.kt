/*
 * Exposes one shared PurchasesStoreManager to Unity through static JVM entry points.
 * initWithFlexion or initWithGoogle must run first, because they create the manager and store it
 * in instance. Every other call forwards to that manager through a safe call, so before init it
 * does nothing and the getters return null or an empty string. A second init call does not rebuild
 * the manager; it passes the new product, consumable and service sets to updateInstance. Custom
 * payloads are kept in the builder factory's map by identifier, so initWithGoogle stores its
 * payload before it builds or updates the manager.
 */
package com.beltatia.platform_unity.services.purchases.legacy

import android.app.Activity
import com.eldatec.libs.core.Logger
import com.beltatia.platform.services.purchases.legacy.CustomPlayerIdProvider
import com.beltatia.platform.services.purchases.legacy.PurchasesStoreManager

object UnityPurchasesWrapper {
    internal var instance: PurchasesStoreManager? = null

    /* region Access from Unity */
    @JvmStatic
    fun buyProduct(activity: Activity, sku: String, devPayload: String) {
        instance?.requestPurchase(sku, activity, devPayload)
    }

    @JvmStatic
    fun buySubscription(activity: Activity, sku: String, oldSku: String, devPayload: String?) {
        instance?.requestSubscription(sku, activity, oldSku, devPayload)
    }

    @JvmStatic
    fun finishTransaction(transactionId: String, success: Boolean) {
        instance?.finishTransaction(transactionId, success)
    }

    @JvmStatic
    fun getCountryCode(): String? {
        return instance?.countryCode
    }

    @JvmStatic
    fun getProductsList(): String {
        val sb = StringBuilder()
        val productList = instance?.productsList

        // Joins each product's toBuilderString with "|" between entries and none at the end, so
        // three products give "a|b|c". With no instance or an empty list, the result is an empty
        // string.
        productList?.forEachIndexed { index, product ->
            sb.append(product.toBuilderString())
            if (index < productList.size - 1) {
                sb.append("|")
            }
        }

        return sb.toString()
    }

    @JvmStatic
    fun getStoreUrl(): String {
        return instance?.storeUrl.orEmpty()
    }

    @JvmStatic
    fun initWithFlexion(activity: Activity, products: Array<String>, productionMode: Boolean, signature: String) {
        Logger.log(activity, "Initializing Flexion Billing")

        // setOf drops duplicate SKUs. Flexion takes no consumables or services, so the two empty
        // sets are only used when an existing instance is updated.
        val purchaseConfig = setOf(*products)
        val consumablesConfig = emptySet<String>()
        val servicesConfig = emptySet<String>()
        if (instance != null) {
            Logger.warn(UnityPurchasesWrapper::class.java, "Already initialized, instance will be updated")
            //Update with new config so changes are applied
            instance?.updateInstance(purchaseConfig, consumablesConfig, servicesConfig)
        } else {
            instance = PurchasesBuilderFactory.INSTANCE.createBuilder(activity, productionMode, signature)
                .withFlexion()
                .withProducts(purchaseConfig)
                .build()

        }
    }

    @JvmStatic
    fun initWithGoogle(activity: Activity, products: Array<String>, consumables: Array<String>, services: Array<String>, customPayload: Map<String, String>, productionMode: Boolean, signature: String) {
        val purchaseConfig = setOf(*products)
        val consumablesConfig = setOf(*consumables)
        val servicesConfig = setOf(*services)
        // This runs on both the update path and the build path, so each call replaces the payload
        // stored under "default".
        setCustomPayload(customPayload)

        if (instance != null) {
            Logger.warn(this::class.java, "Already initialized, instance will be updated")
            //Update with new config so changes are applied
            instance?.updateInstance(purchaseConfig, consumablesConfig, servicesConfig)
        } else {
            Logger.log(activity, "Initializing Google Billing")

            instance = PurchasesBuilderFactory.INSTANCE.createBuilder(activity, productionMode, signature)
                .withGoogle()
                .withProducts(purchaseConfig)
                .withConsumables(consumablesConfig)
                .withEnabledServices(servicesConfig)
                .build()
        }

    }

    @JvmStatic
    fun requestNewProducts(products: Array<String>, consumables: Array<String>) {
        val productsSet = setOf(*products)
        val consumablesSet = setOf(*consumables)

        instance?.requestNewProducts(productsSet, consumablesSet)
    }

    @JvmStatic
    fun requestProducts() {
        instance?.requestProducts()
    }

    @JvmStatic
    fun restorePurchases() {
        instance?.restorePurchases()
    }

    // Identifier tells where the payload is going to be used
    @JvmStatic
    fun setCustomPayload(customPayload: Map<String, String>, identifier: String = "default") {
        // This writes into the factory rather than the instance, so it also works before init. A
        // later call with the same identifier overwrites the earlier entry.
        PurchasesBuilderFactory.INSTANCE.customPayload[identifier] = customPayload
    }

    @JvmStatic
    fun setCustomPlayerId(customPlayerId: String?) {
        // Each call installs a new provider that returns the captured value, so passing null makes
        // the provider return null. Before init the call is dropped.
        instance?.setCustomPlayerIdProvider(object : CustomPlayerIdProvider() {
            override fun onCustomPlayerIdRequested(): String? {
                return customPlayerId
            }
        })
    }
    /* endregion */
}

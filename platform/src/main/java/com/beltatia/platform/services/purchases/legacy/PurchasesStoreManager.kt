/*
 * Passes each billing call through to one IStore and keeps the most recently constructed manager
 * in a static slot for getInstance. Google-only and Flexion-only features are reached by casting
 * the store. Other store types get an empty string or nothing happens.
 */
package com.beltatia.platform.services.purchases.legacy

import android.app.Activity
import com.solsalor.fdk.slho
import com.beltatia.platform.services.purchases.legacy.flexion.FlexionStore
import com.beltatia.platform.services.purchases.legacy.google.GoogleStore

/**
 * The purchases store manager is responsible for interacting with the in-app billing stores.
 *
 * [getInstance] retrieves the instance that was created when this component is initialized.
 */
class PurchasesStoreManager(private val store: IStore) {

    companion object {
        private var instance: PurchasesStoreManager? = null

        /**
         * Throws IllegalStateException until a manager has been constructed. Each new construction
         * replaces the returned instance.
         */
        fun getInstance(): PurchasesStoreManager {
            return instance
                    ?: throw IllegalStateException("You must init the support manager module before calling this method. Start by calling BillingManager.init(context).")
        }
    }

    init {
        instance = this
    }

    /**
     * Read from the store on every access; nothing is cached here.
     */
    val productsList: MutableList<ProductInfo>
        get() = store.getProductsList()

    val countryCode: String
        get() = (store as? GoogleStore)?.countryCode ?: ""

    /**
     * Declares for Java callers that the getter may throw slho.
     */
    @get:Throws(slho::class)
    val storeUrl: String
        get() = (store as? FlexionStore)?.storeUrl ?: ""

    /**
     * Ignored unless the store is a GoogleStore.
     */
    fun setCustomPlayerIdProvider(customPlayerIdProvider: CustomPlayerIdProvider?) {
        (store as? GoogleStore)?.setCustomPlayerIdProvider(customPlayerIdProvider)
    }

    fun requestProducts() {
        store.requestProducts()
    }

    fun requestNewProducts(newInApp: Set<String>, newSubs: Set<String>) {
        store.requestNewProducts(newInApp, newSubs)
    }

    /**
     * oldProductSku is passed through unchanged, and is null when omitted.
     */
    fun requestSubscription(productSku: String, activity: Activity, userIdentifier: String, oldProductSku: String? = null) {
        store.requestSubscription(productSku, activity, userIdentifier, oldProductSku)
    }

    fun requestPurchase(productSku: String, activity: Activity, userIdentifier: String) {
        store.requestPurchase(productSku, activity, userIdentifier)
    }

    fun restorePurchases() {
        store.restorePurchases()
    }

    fun updateInstance(inAppIds: Set<String>, subsIds: Set<String>, inAppConsumables: Set<String>) {
        store.updateInstance(inAppIds, subsIds, inAppConsumables)
    }

    fun finishTransaction(orderId: String, consume: Boolean) {
        store.finishTransaction(orderId, consume)
    }

}

/*
 * Routes a buy request for a known product either to an external web checkout or to the platform
 * store. An unknown product is reported through the listener instead of throwing. A
 * non-subscription product with a matching external store goes to web checkout, with its payload
 * attached as metadata. Every other product first has its payload saved remotely, then starts a
 * subscription or purchase flow on the store.
 */
package com.beltatia.platform.services.purchases

import android.app.Activity
import com.beltatia.platform.services.purchases.external.ExternalBuyRequest
import com.beltatia.platform.services.purchases.external.ExternalPurchases
import com.beltatia.platform.services.purchases.external.ExternalStore

internal class PurchasesBuyRouter(
    private val store: IStore,
    private val productTypes: ProductTypeRegistry,
    private val externalPurchases: ExternalPurchases,
    private val purchasesListener: PurchasesListener,
    private val payloads: PayloadBuilder,
    private val payloadApi: PurchasePayloadApi,
    private val playerId: () -> String,
) {
    fun buy(
        productId: String,
        activity: Activity,
        obfuscatedProfileId: String,
        planId: String? = null,
        storeName: String = "",
        externalId: String? = null,
        externalToken: String? = null,
    ) {
        // A type of -1 is treated as a product that has not been loaded, and the buy stops there.
        val type = productTypes.typeOf(productId)
        if (type == -1) {
            purchasesListener.onPurchaseError(
                PurchaseErrorResult(
                    productId,
                    StoreErrorType.PRODUCT_NOT_LOADED,
                    PurchaseCallRefusal.productNotLoaded(productId).message,
                )
            )
            return
        }
        // Type 2 marks a subscription product
        val isSubscription = type == 2

        // A null store keeps the normal store path, and subscriptions stay on the store even when
        // an external store matches.
        val externalStore = ExternalStore.fromName(storeName)
        if (externalStore != null && !isSubscription) {
            buyOnWebCheckout(externalStore, productId, externalId, externalToken, activity)
            return
        }

        // The save is fire-and-forget and is issued before the store flow starts, so a failed save
        // does not block the purchase.
        payloadApi.save(
            sku = productId,
            playerId = playerId(),
            payload = payloads.onPayloadRequested(productId).orEmpty(),
        )
        if (isSubscription) {
            store.requestSubscription(productId, activity, obfuscatedProfileId, planId)
        } else {
            store.requestPurchase(productId, activity, obfuscatedProfileId)
        }
    }

    /**
     * Deep-link handling is delegated entirely to the external purchases component.
     */
    fun onDeepLink(uri: String) {
        externalPurchases.onDeepLink(uri)
    }

    private fun buyOnWebCheckout(
        store: ExternalStore,
        productId: String,
        externalId: String?,
        externalToken: String?,
        activity: Activity,
    ) {
        // A disabled store fails through the listener with NOT_INITIALIZED and does not fall back
        // to the platform store.
        if (!externalPurchases.`isEnabled$platform_release`(store)) {
            purchasesListener.onPurchaseError(
                PurchaseErrorResult(
                    productId,
                    StoreErrorType.NOT_INITIALIZED,
                    "${store.storeName} payments are not enabled, please enable them in the PurchasesOptions",
                )
            )
            return
        }
        // externalId is passed as the request's productId and externalToken as customDescription,
        // while productId becomes the sku.
        externalPurchases.`buy$platform_release`(
            store,
                ExternalBuyRequest(
                    sku = productId,
                    productId = externalId,
                    customDescription = externalToken,
                    customMetadata = payloads.onPayloadRequested(productId).orEmpty(),
                ),
            activity,
        )
    }
}

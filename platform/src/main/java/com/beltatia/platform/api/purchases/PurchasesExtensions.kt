package com.beltatia.platform.api.purchases

import com.beltatia.platform.api.Outcome
import com.beltatia.platform.services.purchases.FlexionPurchasesImpl
import com.beltatia.platform.services.purchases.PurchasesImpl
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Buys [params], suspending until the purchase completes.
 *
 * For [FlexionPurchasesImpl] a refusal is reported first; otherwise the buy goes through its
 * [Purchases] and the outcome is mapped back to a [FlexionPurchase]. Any other implementation
 * is awaited through its callback.
 */
suspend fun FlexionPurchases.buy(params: PurchaseParams): Outcome<FlexionPurchase, PurchaseBuyError> {
    // Only FlexionPurchasesImpl exposes a refusal check and its underlying purchases; any other
    // implementation falls back to its callback buy and resumes with whatever outcome that
    // reports.
    val impl = this as? FlexionPurchasesImpl
        ?: return suspendCancellableCoroutine { continuation ->
            buy(params) { continuation.resume(it) }
        }
    // A refusal returns before the underlying buy starts, so nothing is bought in that case.
    impl.`refusal$platform_release`(params)?.let { return Outcome.Failure(it) }
    // Suspends on the underlying Purchases buy, then asFlexion maps that outcome back to the
    // Flexion types.
    return impl.`asFlexion$platform_release`(impl.`getPurchases$platform_release`().buy(params))
}

/**
 * Buys [params] through [buyForBinding] with [oldPurchaseId], suspending until the purchase
 * completes.
 */
internal suspend fun Purchases.buyAndReplace(
    params: PurchaseParams,
    oldPurchaseId: String,
): Outcome<Purchase, PurchaseBuyError> = buyOnce(params, oldPurchaseId)

/**
 * Buys through [buyForBinding] and suspends until its one answer — the shared half of the two
 * typed buys, which otherwise differ only in the id they pass.
 */
private suspend fun Purchases.buyOnce(
    params: PurchaseParams,
    oldPurchaseId: String?,
): Outcome<Purchase, PurchaseBuyError> = suspendCancellableCoroutine { continuation ->
    val answer = OneAnswer(continuation)
    // An answer that could not be delivered hands a successful purchase back as pending.
    val completion: (Outcome<Purchase, PurchaseBuyError>) -> Unit = { outcome ->
        answer.resume(outcome) { undelivered ->
            if (undelivered is Outcome.Success) {
                (this as? PurchasesImpl)?.deliverAsPending(undelivered.value)
            }
        }
    }
    // completion is kept in a val because the same instance is later handed to abandonBuy, which
    // identifies the outstanding buy by it.
    val refusal = buyForBinding(params, oldPurchaseId, completion)
    // The cancellation hook is registered only once the buy is known to be outstanding, so a
    // refused buy leaves nothing to abandon.
    if (refusal != null) {
        // The buy was refused, so no answer will come through the completion.
        answer.resume(Outcome.Failure(refusal.toBuyError()))
    } else {
        // Cancelling the coroutine abandons the outstanding buy.
        continuation.invokeOnCancellation {
            (this as? PurchasesImpl)?.abandonBuy(completion)
        }
    }
}

/** Requests the products, suspending until the callback answers. */
suspend fun Purchases.requestProducts(): Outcome<LoadedProducts, ProductsRequestError> =
    suspendCancellableCoroutine { continuation ->
            requestProducts { result -> continuation.resume(result) }
        }

/**
 * Restores through the callback, for the same reason [requestProducts] does.
 */
suspend fun Purchases.restorePurchases(): Outcome<List<Purchase>, PurchaseRestoreError> =
    suspendCancellableCoroutine { continuation ->
            restorePurchases { result -> continuation.resume(result) }
        }

/**
 * Requests the explicitly given products, suspending until the callback answers, like
 * [requestProducts] does.
 */
suspend fun Purchases.requestProducts(
    configurations: List<ProductConfiguration>,
): Outcome<LoadedProducts, ProductsRequestError> =
    suspendCancellableCoroutine { continuation -> requestProducts(configurations) { result -> continuation.resume(result) } }

/**
 * Buys [params], so the calling coroutine suspends until the purchase completes.
 */
suspend fun Purchases.buy(params: PurchaseParams): Outcome<Purchase, PurchaseBuyError> =
    buyOnce(params, null)

/*
 * Turns the plugin's purchase listener events into answers for callers who registered completions
 * through the await methods, and also raises the public on* hooks. Each await method, and the
 * abandon and release calls, changes shared state under one lock. Each listener event first takes
 * its waiting completions or the matching buy slot under that lock. It then forwards the event to
 * next, and only after that runs the completions and hooks with no lock held. Initialization is
 * answered by the first products-finished or purchases-disabled event and stays latched until
 * restartInitialization clears it.
 */
package com.beltatia.platform.services.purchases

import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.purchases.Purchase

/**
 * Bridges the game's imperative purchase API to the plugin's event-based purchase listener.
 *
 * Multiple callers may await products and restores independently. Initialization is a latch.
 * Only one purchase may be in flight at a time, so a second purchase is rejected explicitly.
 *
 * The mutable router state is synchronized and callbacks are always invoked outside that
 * synchronization.
 */
class PurchasesCallRouter(internal val next: PurchasesListener? = null) : PurchasesListener {
    /**
     * Guards every mutable field of the router, so completions never run while it is held and can
     * call back into the router.
     */
    private val lock = Any()
    /**
     * Null until initialization has been answered; restartInitialization sets it back to null.
     */
    private var initializationOutcome: Outcome<Unit, String>? = null
    private val pendingInitializations = mutableListOf<(Outcome<Unit, String>) -> Unit>()
    private val pendingProducts = mutableListOf<(Outcome<List<String>, String>) -> Unit>()
    private val pendingRestores = mutableListOf<(Outcome<List<Purchase>, StoreErrorType>) -> Unit>()

    /**
     * [owner] identifies the caller that may abandon the purchase; it defaults to the completion.
     */
    private class BuySlot(
        val sku: String,
        val completion: ((Outcome<Purchase, PurchaseErrorResult>) -> Unit)?,
        val owner: Any? = completion,
        val abandoned: Boolean = false,
    )

    /**
     * Null when no purchase is in flight. An abandoned slot still blocks awaitBuy until the store
     * answers for its sku or releaseBuy clears it.
     */
    private var buySlot: BuySlot? = null

    /**
     * Latches [initializationOutcome] on the first call and hands out the completions waiting
     * for it; returns null if initialization has already been answered.
     */
    private fun takePendingInitialization(outcome: Outcome<Unit, String>): InitializationAnswer? {
        synchronized(lock) {
            if (initializationOutcome != null) {
                return null
            }
            initializationOutcome = outcome
            // Copying and then clearing lets the caller run the completions outside the lock. A
            // completion added by awaitInitialization after this point sees the latched outcome
            // and runs at once instead of being queued.
            val answer = InitializationAnswer(pendingInitializations.toList())
            pendingInitializations.clear()
            return answer
        }
    }

    private class InitializationAnswer(
        val completions: List<(Outcome<Unit, String>) -> Unit>,
    )

    /**
     * Each hook runs after next has been notified and after the per-call completions for the same
     * event.
     */
    var onInitialized: ((Outcome<Unit, String>) -> Unit)? = null
    var onProductsUpdated: ((Outcome<List<String>, String>) -> Unit)? = null
    var onPendingPurchase: ((Purchase) -> Unit)? = null
    var onBuyFinished: ((String, Outcome<Purchase, PurchaseErrorResult>) -> Unit)? = null
    var onRestoreFinished: ((Outcome<List<Purchase>, StoreErrorType>) -> Unit)? = null
    var onPaymentOk: ((Any?) -> Unit)? = null

    /**
     * Marks the active purchase of [owner] as abandoned, so a later success is delivered to
     * [onPendingPurchase] instead of its completion.
     */
    fun abandonBuy(owner: Any) {
        synchronized(lock) {
            // Compares owners by identity, and does nothing if there is no slot or another owner
            // holds it. When awaitBuy got no owner, the completion lambda itself is the owner.
            val slot = buySlot?.takeIf { it.owner === owner } ?: return
            // The sku is kept so the store's later answer still matches this slot. A success then
            // goes to onPendingPurchase, while an error still reaches onBuyFinished but has no
            // completion to run.
            buySlot = BuySlot(slot.sku, null, null, true)
        }
    }

    /**
     * Registers the completion for a purchase of [sku], or returns a refusal if another purchase
     * is already in progress.
     */
    fun awaitBuy(
        sku: String,
        owner: Any? = null,
        completion: ((Outcome<Purchase, PurchaseErrorResult>) -> Unit)? = null,
    ): PurchaseCallRefusal? =
        synchronized(lock) {
            val active = buySlot
            when {
                active == null -> {
                    // For example, awaitBuy("gem", null, c) stores c as the owner. A later
                    // awaitBuy("coin") made before the answer returns a refusal that names 'gem'.
                    buySlot = BuySlot(sku, completion, owner ?: completion)
                    null
                }
                else ->
                    PurchaseCallRefusal(
                        code = "PURCHASE_IN_PROGRESS",
                        message = "A purchase of '${active.sku}' is already in progress.",
                    )
            }
        }

    /** Must be called while holding [lock]. */
    private fun takeBuy(): BuySlot? {
        // Does no locking of its own; takeBuyOf calls it from inside its synchronized block.
        val active = buySlot
        buySlot = null
        return active
    }

    fun releaseBuy(sku: String) {
        synchronized(lock) {
            // Clears the slot only for a matching sku, so a late release for another sku leaves
            // the current purchase in place.
            if (buySlot?.sku == sku) {
                buySlot = null
            }
        }
    }

    private fun takeBuyOf(sku: String): BuySlot? =
        synchronized(lock) {
            val active = buySlot
            // An event for a different sku leaves the active slot untouched.
            if (active?.sku != sku) {
                return null
            }
            takeBuy()
        }

    /** Invokes [completion] at once if initialization has finished, otherwise queues it. */
    fun awaitInitialization(completion: (Outcome<Unit, String>) -> Unit) {
        val ready =
            synchronized(lock) {
                val ready = initializationOutcome
                if (ready == null) {
                    pendingInitializations.add(completion)
                }
                ready
            }
        // Runs outside the lock when initialization has already been answered.
        ready?.let(completion)
    }

    /**
     * There is no cached product list, so a completion is answered only by the next products
     * event, either a success or a failure.
     */
    fun awaitProducts(completion: (Outcome<List<String>, String>) -> Unit) {
        synchronized(lock) {
            pendingProducts.add(completion)
        }
    }

    fun awaitRestore(completion: (Outcome<List<Purchase>, StoreErrorType>) -> Unit) {
        synchronized(lock) {
            pendingRestores.add(completion)
        }
    }

    private fun takePendingProducts(): List<(Outcome<List<String>, String>) -> Unit> =
        synchronized(lock) {
            val completions = pendingProducts.toList()
            pendingProducts.clear()
            completions
        }

    private fun takePendingRestores(): List<(Outcome<List<Purchase>, StoreErrorType>) -> Unit> =
        synchronized(lock) {
            val completions = pendingRestores.toList()
            pendingRestores.clear()
            completions
        }

    override fun onPaymentOk(purchase: Purchase) {
        next?.onPaymentOk(purchase)
        onPaymentOk?.invoke(purchase)
    }

    override fun onProductsUpdateFailed(plggResponse: String) {
        // Taken before forwarding, so a completion registered during next's handling waits for the
        // following event.
        val pending = takePendingProducts()
        next?.onProductsUpdateFailed(plggResponse)
        for (completion in pending) {
            completion(Outcome.Failure(plggResponse))
        }
        onProductsUpdated?.invoke(Outcome.Failure(plggResponse))
    }

    override fun onProductsUpdateFinished(productsSkuList: List<String>) {
        val pending = takePendingProducts()
        // A successful product update also counts as a successful initialization, but only the
        // first answer latches.
        val initialization = takePendingInitialization(Outcome.Success(Unit))
        next?.onProductsUpdateFinished(productsSkuList)
        if (initialization != null) {
            for (completion in initialization.completions) {
                completion(Outcome.Success(Unit))
            }
            onInitialized?.invoke(Outcome.Success(Unit))
        }
        for (completion in pending) {
            completion(Outcome.Success(productsSkuList))
        }
        onProductsUpdated?.invoke(Outcome.Success(productsSkuList))
    }

    override fun onPurchaseError(error: PurchaseErrorResult) {
        // A null result means the error is for a sku that has no slot here, so only next is told.
        val active = takeBuyOf(error.sku)
        next?.onPurchaseError(error)
        if (active != null) {
            val outcome = Outcome.Failure(error)
            active.completion?.invoke(outcome)
            onBuyFinished?.invoke(error.sku, outcome)
        }
    }

    override fun onPurchaseSuccess(purchase: Purchase) {
        val active = takeBuyOf(purchase.sku)
        next?.onPurchaseSuccess(purchase)
        // A success with no matching slot, for example after releaseBuy, or for an abandoned slot,
        // goes to onPendingPurchase and does not reach onBuyFinished.
        if (active == null || active.abandoned) {
            onPendingPurchase?.invoke(purchase)
        } else {
            val outcome = Outcome.Success(purchase)
            active.completion?.invoke(outcome)
            onBuyFinished?.invoke(active.sku, outcome)
        }
    }

    override fun onPurchasesDisabled(plggResponse: String) {
        // Latches a failure; later product updates do not report initialization again until
        // restartInitialization.
        val initialization = takePendingInitialization(Outcome.Failure(plggResponse))
        next?.onPurchasesDisabled(plggResponse)
        if (initialization != null) {
            for (completion in initialization.completions) {
                completion(Outcome.Failure(plggResponse))
            }
            onInitialized?.invoke(Outcome.Failure(plggResponse))
        }
    }

    override fun onPurchasesRestoreFinished(
        restoreSuccess: Boolean,
        purchases: List<Purchase>,
        storeErrorResponse: StoreErrorType?,
    ) {
        val pending = takePendingRestores()
        next?.onPurchasesRestoreFinished(restoreSuccess, purchases, storeErrorResponse)
        val outcome =
            if (restoreSuccess) {
                Outcome.Success(purchases)
            } else {
                // A failed restore that has no store error is reported as PURCHASE_RESTORE_FAILED.
                Outcome.Failure(
                    storeErrorResponse ?: StoreErrorType.PURCHASE_RESTORE_FAILED,
                )
            }
        for (completion in pending) {
            completion(outcome)
        }
        onRestoreFinished?.invoke(outcome)
    }

    /**
     * The next products-finished or purchases-disabled event will answer initialization again.
     * Completions already answered are not run again, and those queued now wait for that event.
     */
    fun restartInitialization() {
        synchronized(lock) {
            initializationOutcome = null
        }
    }
}

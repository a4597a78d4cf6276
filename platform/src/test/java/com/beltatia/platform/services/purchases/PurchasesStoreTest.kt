/*
 * Exercises PurchasesImpl as PurchasesInitializer builds it. Play billing answers come from
 * StandInPlayStore, receipt verification from ReceiptsServer over real OkHttp networking, and
 * analytics and identification from dynamic proxies. setUp sets the player and tenant headers,
 * starts ReceiptsServer, resets the store with two products and resets PurchasesInitializer. Each
 * test then calls start() and drives buys, restores or deep links. Results arrive through
 * callbacks, so await polls for them while idling the main looper.
 */
package com.beltatia.platform.services.purchases

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.Purchase as PlayPurchase
import com.android.billingclient.api.StandInPlayStore
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.identification.Identification
import com.beltatia.platform.api.identification.playerWithName
import com.beltatia.platform.api.purchases.LoadedProducts
import com.beltatia.platform.api.purchases.PurchaseError
import com.beltatia.platform.api.purchases.PurchaseParams
import com.beltatia.platform.api.purchases.StoreType
import com.beltatia.platform.api.purchases.StripePurchaseParams
import com.beltatia.platform.services.analytics.IAnalyticsManager
import com.beltatia.platform.services.networking.ExecutorNetworkingScheduler
import com.beltatia.platform.services.networking.NetworkingImpl
import com.beltatia.platform.services.networking.OkHttpNetworkingTransport
import com.beltatia.platform.services.networking.SystemNetworkingClock
import localservers.ReceiptsServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.util.concurrent.Executors

/** The store rules and error paths, through the stack PurchasesInitializer and PurchasesManagerFactory build. */
@RunWith(RobolectricTestRunner::class)
class PurchasesStoreTest {
    private val events = mutableListOf<String>()
    /**
     * Only the first argument of each sendEvent call is kept. Every call returns null, and fake
     * turns that into a default for primitive return types.
     */
    private val analytics = fake<IAnalyticsManager> { name, args -> if (name == "sendEvent") synchronized(events) { events += args[0] as String }; null }
    /**
     * Only these three getters answer. Any other identification method gets null, or the zero
     * default that fake supplies.
     */
    private val identification = fake<Identification> { name, _ ->
        when (name) {
            "getTenantId" -> "tenant-1"
            "getDeviceId" -> "device-1"
            "getPlayer" -> playerWithName("player-1", "Tester")
            else -> null
        }
    }
    /**
     * A single-thread scheduled executor runs the networking work, so receipt calls reach
     * ReceiptsServer over HTTP off the test thread.
     */
    private val networking = NetworkingImpl(
        transport = OkHttpNetworkingTransport(),
        clock = SystemNetworkingClock(),
        scheduler = ExecutorNetworkingScheduler(Executors.newSingleThreadScheduledExecutor()),
    )
    private lateinit var server: ReceiptsServer
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // The identification service sets these once the player is known; the receipt calls wait for them.
        networking.setPlatformHeader("Wildlife-Platform-Player-Id", "player-1")
        networking.setPlatformHeader("Wildlife-Platform-Tenant-Id", "tenant-1")
        ReceiptsServer.start()
        server = ReceiptsServer.get()
        StandInPlayStore.reset()
        // "gems" is an in-app product and "vip" a subscription. "coins" is requested in start()
        // but never added here, which is why it comes back as unavailable.
        StandInPlayStore.addProduct("gems", "inapp", "Gems", 990_000, "USD")
        StandInPlayStore.addProduct("vip", "subs", "VIP", 4_990_000, "USD")
        // setup() takes the activity through create, start and resume before the store uses it.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Cleared so that each test's start() runs a fresh initialization.
        PurchasesInitializer.reset()
    }

    /**
     * Initializes with gems, vip and coins mapped to 0, 2 and 0 and with the given store types. It
     * waits for the ready callback to report success and returns the PurchasesImpl from the
     * synchronous outcome. Only the native store is enabled by default.
     */
    private fun start(stores: Set<StoreType> = setOf(StoreType.NATIVE)): PurchasesImpl {
        var ready: Outcome<Unit, String>? = null
        val outcome = PurchasesInitializer.initialize(
            activity, analytics, identification, networking, null,
            PurchasesInitializer.Options(mapOf("gems" to 0, "vip" to 2, "coins" to 0), emptySet(), emptyMap(), false, stores),
            { ready = it },
        )
        assertTrue(await { ready } is Outcome.Success)
        // The cast fails the test if initialize itself returned a failure.
        return (outcome as Outcome.Success).value
    }

    /**
     * Starts a buy and blocks until its callback delivers an outcome.
     */
    private fun buy(purchases: PurchasesImpl, params: PurchaseParams): Outcome<*, *> {
        var result: Outcome<*, *>? = null
        purchases.buy(params) { result = it }
        return await { result }
    }

    /**
     * Builds a Play purchase from order JSON whose order id and token come from the token
     * argument. purchaseState defaults to 0, and the pending-payment test passes 4. The signature
     * string is the same for every purchase.
     */
    private fun playPurchase(sku: String, token: String, state: Int = 0) = PlayPurchase(
        """{"orderId":"GPA.$token","packageName":"${activity.packageName}","productId":"$sku","purchaseTime":1700000000000,"purchaseState":$state,"purchaseToken":"$token","acknowledged":false}""",
        "c2lnbmF0dXJl",
    )

    @Test
    fun productsLoadAndTheUnlistedOnesAreUnavailable() {
        val purchases = start()
        var result: Outcome<LoadedProducts, *>? = null
        purchases.requestProducts { result = it }
        val loaded = (await { result } as Outcome.Success).value
        // The two products StandInPlayStore knows load. "coins", requested but absent, is the only
        // unavailable one.
        assertEquals(listOf("gems", "vip"), loaded.products.map { it.sku }.sorted())
        assertEquals(listOf("coins"), loaded.unavailableProducts)
    }

    @Test
    fun aBuyThatTheStoreAnswersUnpaidIsCanceled() {
        // With no purchase scripted through answerNextPurchase, the store answers unpaid. The buy
        // fails as UserCanceled and sends the PreValidation_PurchaseCancelled analytics event.
        val failure = buy(start(), PurchaseParams("gems")) as Outcome.Failure
        assertTrue(failure.error is PurchaseError.UserCanceled)
        assertTrue(events.contains("purchases:PreValidation_PurchaseCancelled"))
    }

    @Test
    fun buyRulesRefuseUnknownSkusAndASecondBuyInFlight() {
        val purchases = start()
        // A sku that was never loaded is refused with ProductNotLoaded.
        assertTrue((buy(purchases, PurchaseParams("unknown")) as Outcome.Failure).error is PurchaseError.ProductNotLoaded)
        // This buy is left in flight with its callback ignored. The second buyForBinding then
        // returns the PURCHASE_IN_PROGRESS code at once rather than through a callback.
        purchases.buyForBinding(PurchaseParams("gems"), null) {}
        assertEquals("PURCHASE_IN_PROGRESS", purchases.buyForBinding(PurchaseParams("gems"), null) {}?.code)
    }

    @Test
    fun aPaidPurchaseWhoseVerifierAnswerIsNotSignedByTheKeyIsInvalidAndNotAcknowledged() {
        val purchases = start()
        // The store answers with a paid purchase, but the verifier's answer fails the signature
        // check. The buy fails with InvalidReceipt, and token-1 is never acknowledged.
        StandInPlayStore.answerNextPurchase(playPurchase("gems", "token-1"))
        val failure = buy(purchases, PurchaseParams("gems")) as Outcome.Failure
        assertEquals(PurchaseError.InvalidReceipt("Signature did not match."), failure.error)
        assertTrue(StandInPlayStore.acknowledgedTokens().isEmpty())
    }

    @Test
    fun aPendingPaymentIsReportedAndNotVerified() {
        val purchases = start()
        // Counting requests before the buy lets the check below look only at requests this buy
        // caused.
        val before = server.received.size
        StandInPlayStore.answerNextPurchase(playPurchase("gems", "token-5", state = 4))
        // State 4 is reported as PurchasePending, and no request reaches the receipts endpoint.
        assertTrue((buy(purchases, PurchaseParams("gems")) as Outcome.Failure).error is PurchaseError.PurchasePending)
        assertTrue(server.received.drop(before).none { it.contains("/v4/receipts/google") })
    }

    @Test
    fun aRefusedReceiptIsInvalidAndAServerErrorIsRetried() {
        val purchases = start()
        // A scripted 400 from the receipts endpoint becomes InvalidReceipt carrying the server's
        // message and status.
        server.answerNext("/v4/receipts/google", 400)
        StandInPlayStore.answerNextPurchase(playPurchase("gems", "token-2"))
        val refused = buy(purchases, PurchaseParams("gems")) as Outcome.Failure
        assertEquals(PurchaseError.InvalidReceipt("Scripted. status 400"), refused.error)

        // A scripted 503 is retried, so one buy makes two requests to the same endpoint, as the
        // difference of counts below shows.
        server.answerNext("/v4/receipts/google", 503)
        val before = server.received.count { it.contains("/v4/receipts/google") }
        StandInPlayStore.answerNextPurchase(playPurchase("gems", "token-3"))
        buy(purchases, PurchaseParams("gems"))
        assertEquals(2, server.received.count { it.contains("/v4/receipts/google") } - before)
    }

    @Test
    fun aRestoreWithAnUnverifiableReceiptFails() {
        val purchases = start()
        var result: Outcome<*, *>? = null
        purchases.restorePurchases { result = it }
        // With nothing owned, the restore succeeds with an empty list.
        assertEquals(Outcome.Success(emptyList<Any>()), await { result })

        // An owned purchase whose receipt cannot be verified makes the whole restore fail with
        // PurchaseRestoreFailed.
        StandInPlayStore.addOwnedPurchase(playPurchase("gems", "token-4"))
        result = null
        purchases.restorePurchases { result = it }
        assertTrue((await { result } as Outcome.Failure).error is PurchaseError.PurchaseRestoreFailed)
    }

    @Test
    fun aWebCheckoutGoesThroughTheReceiptsStorageAndItsDeepLinkReportsThePayment() {
        // With STRIPE enabled, a StripePurchaseParams buy goes through a checkout recorded on
        // ReceiptsServer and succeeds with storeType STRIPE.
        val purchases = start(setOf(StoreType.NATIVE, StoreType.STRIPE))
        val bought = buy(purchases, StripePurchaseParams("gems")) as Outcome.Success
        assertEquals(StoreType.STRIPE, (bought.value as com.beltatia.platform.api.purchases.Purchase).storeType)
        // The newest checkout's key is the transaction id the deep link must carry.
        val transactionId = server.checkouts.keys.last()
        var paid: com.beltatia.platform.api.purchases.Purchase? = null
        purchases.getPaymentSucceededEvent().subscribe(this) { _: Any?, purchase: Any? -> paid = purchase as com.beltatia.platform.api.purchases.Purchase }
        // The deep link reports success for gems. The purchase emitted by getPaymentSucceededEvent
        // carries the transaction id as its orderId.
        purchases.onDeepLink("${activity.packageName}://checkout/stripe/purchases/completed?status=success&sku=gems&transaction_id=$transactionId")
        assertEquals(transactionId, await { paid }.orderId)
        // A subscription never goes to a web store: the native store answers it, unpaid.
        val checkouts = server.checkouts.size
        assertTrue((buy(purchases, StripePurchaseParams("vip")) as Outcome.Failure).error is PurchaseError.UserCanceled)
        // The subscription buy created no checkout.
        assertEquals(checkouts, server.checkouts.size)
    }

    /**
     * Idles the main looper first so posted callbacks run, then returns the first non-null value.
     * It retries every 20 ms for up to 15 seconds, after which check throws IllegalStateException.
     */
    private fun <T : Any> await(get: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /**
     * Makes a dynamic proxy of interface T that passes each call's method name and arguments to
     * answer. When answer gives null, Boolean, Long and Int primitive returns get false, 0L and 0,
     * because a null for a primitive return makes the proxy call throw. Other return types get
     * null.
     */
    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            answer(method.name, args ?: emptyArray()) ?: when (method.returnType) {
                Boolean::class.javaPrimitiveType -> false
                Long::class.javaPrimitiveType -> 0L
                Int::class.javaPrimitiveType -> 0
                else -> null
            }
        } as T
}

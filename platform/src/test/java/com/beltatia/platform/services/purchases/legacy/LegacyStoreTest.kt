/*
 * Builds the legacy PurchasesStoreManager through PurchasesManagerBuilder on StandInPlayStore and
 * ReceiptsServer. A PurchasesListener proxy records every callback as text. The player and tenant
 * headers are set on PlatformNetworking from JSON before the store is built, and setup waits for
 * product loading to finish. Tests then wait for a recorded call by prefix, idling the main looper
 * meanwhile.
 */
package com.beltatia.platform.services.purchases.legacy

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.Purchase as PlayPurchase
import com.android.billingclient.api.StandInPlayStore
import com.beltatia.platform.core.PlatformNetworking
import com.beltatia.platform.services.analytics.IAnalyticsManager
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

/** The legacy store stack as its builder and factory make it, on the Play Billing stand-in. */
@RunWith(RobolectricTestRunner::class)
class LegacyStoreTest {
    private val calls = mutableListOf<String>()
    /**
     * Records each listener call as "method(args)". A PurchaseErrorResult is shown as
     * "type;message", so a prefix can match the error type alone or the type and text together.
     */
    private val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PurchasesListener::class.java)) { _, method, args ->
        val shown = args.orEmpty().map { if (it is PurchaseErrorResult) "${it.type};${it.errorMessage}" else it.toString() }
        synchronized(calls) { calls += "${method.name}(${shown.joinToString()})" }
        null
    } as PurchasesListener
    /**
     * Every analytics call does nothing: Boolean methods answer false and all others null.
     */
    private val analytics = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IAnalyticsManager::class.java)) { _, method, _ ->
        if (method.returnType == Boolean::class.javaPrimitiveType) false else null
    } as IAnalyticsManager
    private lateinit var activity: Activity
    private lateinit var store: PurchasesStoreManager

    @Before
    fun setUp() {
        ReceiptsServer.start()
        PlatformNetworking.setPlatformHeaderFromJSON("""{"Wildlife-Platform-Player-Id":"player-1","Wildlife-Platform-Tenant-Id":"tenant-1"}""")
        StandInPlayStore.reset()
        StandInPlayStore.addProduct("gems", "inapp", "Gems", 990_000, "USD")
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // gems and coins are requested and gems is consumable. Only gems exists in
        // StandInPlayStore.
        store = PurchasesManagerBuilder(PurchasesStoreSettings(activity, analytics, listener, "device-1"))
            .withGoogle().withProducts(setOf("gems", "coins")).withConsumables(setOf("gems")).withEnabledServices(emptySet())
            .build()
        // Setup returns only once product loading has reported coins as missing, so each test
        // starts with products loaded.
        await("onProductsUpdateFinished([coins])")
    }

    @Test
    fun productsLoadAndAnUnpaidBuyIsCanceled() {
        assertEquals(listOf("gems"), store.productsList.map { it.sku })
        assertEquals("US", store.countryCode)
        store.requestPurchase("gems", activity, "shop")
        // No purchase is scripted, so the buy ends in USER_CANCELED. The prefix stops at the
        // semicolon, so any message matches.
        await("onPurchaseError(USER_CANCELED;")
    }

    @Test
    fun aPaidPurchaseWithAnUnverifiableAnswerIsInvalidAndARestoreOfItFails() {
        val purchase = PlayPurchase(
            """{"orderId":"GPA.1","packageName":"${activity.packageName}","productId":"gems","purchaseTime":1700000000000,"purchaseState":0,"purchaseToken":"legacy-1","acknowledged":false}""",
            "c2lnbmF0dXJl",
        )
        StandInPlayStore.answerNextPurchase(purchase)
        store.requestPurchase("gems", activity, "shop")
        // The verifier's answer fails the signature check, giving RECEIPT_INVALID with this exact
        // message, and the token is not acknowledged.
        await("onPurchaseError(RECEIPT_INVALID;Signature did not match.)")
        assertTrue(StandInPlayStore.acknowledgedTokens().isEmpty())
        store.restorePurchases()
        // The restore finishes with false and an empty list.
        await("onPurchasesRestoreFinished(false, [])")
    }

    /**
     * Waits up to 15 seconds for a recorded call starting with prefix. It reads the list under the
     * same lock the listener writes with, and the timeout message lists every recorded call.
     */
    private fun await(prefix: String) {
        val end = System.currentTimeMillis() + 15_000
        while (synchronized(calls) { calls.none { it.startsWith(prefix) } }) {
            check(System.currentTimeMillis() < end) { "no $prefix in $calls" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}

/*
 * Tests the legacy string purchases wrapper against StandInPlayStore, which sells a gems product
 * and a vip subscription, with receipts checked by a local ReceiptsServer. setUp installs a proxy
 * analytics manager that records each sendEvent's first two arguments into events. It clears the
 * wrapper singleton and the recorded messages, then inits with gems, vip and coins and waits for
 * that update to finish. Answers reach TFGBillingManagerBinding as UnityPlayer messages. await()
 * waits up to 15 seconds for one exact message, copying the list under its lock because it may be
 * appended while being read.
 */
package com.beltatia.platform_unity.services.purchases.legacy

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.StandInPlayStore
import com.beltatia.platform.core.PlatformNetworking
import com.beltatia.platform.services.analytics.IAnalyticsManager
import com.beltatia.platform_unity.services.analytics.AnalyticsWrapper
import com.unity3d.player.UnityPlayer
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

/** The legacy string wrapper as Unity calls it, on the Play Billing stand-in; answers go to TFGBillingManagerBinding. */
@RunWith(RobolectricTestRunner::class)
class UnityPurchasesWrapperTest {
    private val events = mutableListOf<String>()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        ReceiptsServer.start()
        // Sets the platform headers directly, so a player id and tenant id exist without building
        // the platform.
        PlatformNetworking.setPlatformHeaderFromJSON("""{"Wildlife-Platform-Player-Id":"player-1","Wildlife-Platform-Tenant-Id":"tenant-1"}""")
        StandInPlayStore.reset()
        StandInPlayStore.addProduct("gems", "inapp", "Gems", 990_000, "USD")
        StandInPlayStore.addProduct("vip", "subs", "VIP", 4_990_000, "USD")
        // Each sendEvent is recorded as its first two arguments joined by a space.
        // Boolean-returning calls answer false and every other call answers null.
        AnalyticsWrapper.instance = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IAnalyticsManager::class.java)) { _, method, args ->
            if (method.name == "sendEvent") synchronized(events) { events += "${args[0]} ${args[1]}" }
            if (method.returnType == Boolean::class.javaPrimitiveType) false else null
        } as IAnalyticsManager
        // Cleared so that each test's initWithGoogle starts without the previous test's wrapper.
        UnityPurchasesWrapper.instance = null
        UnityPlayer.messages.clear()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The wait is on the update finishing for coins, which the store does not sell at this
        // point.
        UnityPurchasesWrapper.initWithGoogle(activity, arrayOf("gems", "vip", "coins"), arrayOf("gems"), emptyArray(), emptyMap(), false, "device-1")
        await("onProductsUpdateFinished(coins)")
    }

    @Test
    fun initListsTheStoreProductsAndItsCountry() {
        // The subscription is listed before the in-app product, with entries joined by "|".
        // 4_990_000 and 990_000 show as 4.99 and 0.99. The store URL is empty here.
        assertEquals("VIP;vip;USD 4.99;USD;4.99|Gems;gems;USD 0.99;USD;0.99", UnityPurchasesWrapper.getProductsList())
        assertEquals("US", UnityPurchasesWrapper.getCountryCode())
        assertEquals("", UnityPurchasesWrapper.getStoreUrl())
    }

    @Test
    fun unpaidBuysOfAProductAndASubscriptionAreCanceled() {
        UnityPurchasesWrapper.buyProduct(activity, "gems", "shop")
        // With no purchase answer queued, each buy ends as canceled by the user, with the SKU
        // named in the message.
        await("onPurchaseError(USER_CANCELED;User canceled the purchase of gems)")
        UnityPurchasesWrapper.buySubscription(activity, "vip", "", "shop")
        await("onPurchaseError(USER_CANCELED;User canceled the purchase of vip)")
    }

    @Test
    fun aPaidBuyCarriesTheCustomPayloadAndPlayerIdButItsUnverifiableAnswerIsInvalid() {
        // The payload's product id, gp-7, must reappear in the purchase-start analytics event
        // asserted below.
        UnityPurchasesWrapper.setCustomPayload(mapOf("__wildlife_platform_productid" to "gp-7"), "gems")
        UnityPurchasesWrapper.setCustomPlayerId("custom-7")
        // A purchase in purchaseState 0 whose signature the receipt check rejects, which leads to
        // RECEIPT_INVALID.
        StandInPlayStore.answerNextPurchase(Purchase(
            """{"orderId":"GPA.7","packageName":"${activity.packageName}","productId":"gems","purchaseTime":1700000000000,"purchaseState":0,"purchaseToken":"tok-7","acknowledged":false}""",
            "c2lnbmF0dXJl",
        ))
        UnityPurchasesWrapper.buyProduct(activity, "gems", "shop")
        await("onPurchaseError(RECEIPT_INVALID;Signature did not match.)")
        // The store's payment is reported before the receipt is checked, as sku;orderId;expiry;json;signature
        // (json and signature are the Flexion store's alone).
        assertTrue("TFGBillingManagerBinding.OnPaymentOk(gems;GPA.7;0;;)" in UnityPlayer.messages)
        assertTrue(synchronized(events) { events.any { it.startsWith("purchases:FlowStart_PurchaseStarted") && "gp-7" in it } })
        // The receipt sent to ReceiptsServer carries the purchase token and the custom player id,
        // not player-1 from the header.
        assertTrue(synchronized(ReceiptsServer.get()) { ReceiptsServer.get().received.any { "tok-7" in it && "\"player_id\":\"custom-7\"" in it } })
        // The rejected receipt leaves the purchase unacknowledged in the store.
        assertTrue(StandInPlayStore.acknowledgedTokens().isEmpty())
    }

    @Test
    fun newProductsAreRequestedAndARestoreFindsNothingOwned() {
        StandInPlayStore.addProduct("coins", "inapp", "Coins", 490_000, "USD")
        // coins was added to the store just before, so it appears in the list once the update for
        // shield finishes.
        UnityPurchasesWrapper.requestNewProducts(arrayOf("shield"), arrayOf("coins"))
        await("onProductsUpdateFinished(shield)")
        assertTrue(UnityPurchasesWrapper.getProductsList().contains("Coins;coins;USD 0.49;USD;0.49"))
        UnityPurchasesWrapper.restorePurchases()
        // Nothing is owned, so the restore succeeds with an empty list.
        await("onPurchasesRestoreFinished({\"Success\":true,\"RestoredPurchases\":[]})")
    }

    @Test
    fun aSecondInitReplacesTheProductsOfTheStoreItMade() {
        StandInPlayStore.addProduct("coins", "inapp", "Coins", 490_000, "USD")
        // Re-initializing with coins and shield lists only coins, the one of them the store sells;
        // gems and vip from the first init are gone.
        UnityPurchasesWrapper.initWithGoogle(activity, arrayOf("coins", "shield"), emptyArray(), emptyArray(), emptyMap(), true, "device-2")
        await("onProductsUpdateFinished(shield)")
        assertEquals("Coins;coins;USD 0.49;USD;0.49", UnityPurchasesWrapper.getProductsList())
    }

    private fun await(message: String) {
        val end = System.currentTimeMillis() + 15_000
        while (synchronized(UnityPlayer.messages) { UnityPlayer.messages.toList() }.none { it == "TFGBillingManagerBinding.$message" }) {
            check(System.currentTimeMillis() < end) { "no $message in ${UnityPlayer.messages}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}

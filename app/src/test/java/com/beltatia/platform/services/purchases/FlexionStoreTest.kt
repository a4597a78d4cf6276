/*
 * Runs the Flexion purchase store through PurchasesInitializer on a Robolectric activity, with the
 * interfaces it needs replaced by proxies from fake. A kit item is registered first. The store's
 * readiness and product list are then awaited by idling the main looper, and a buy is made and its
 * outcome awaited the same way.
 */
package com.beltatia.platform.services.purchases

import android.app.Activity
import android.os.Looper
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.identification.Identification
import com.beltatia.platform.api.identification.playerWithName
import com.beltatia.platform.api.networking.Networking
import com.beltatia.platform.api.purchases.PurchaseError
import com.beltatia.platform.api.purchases.PurchaseParams
import com.beltatia.platform.api.purchases.StoreType
import com.beltatia.platform.services.analytics.IAnalyticsManager
import com.solsalor.fdk.FDKTestBillingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/**
 * The Flexion store as the app runs it: the bridge reads the kit's flexion.dex from the app's
 * assets and reaches the Flexion services through its loader.
 */
@RunWith(RobolectricTestRunner::class)
class FlexionStoreTest {
    @Test
    fun theFlexionStoreListsItsItemsAndABuyEndsUnpaid() {
        FDKTestBillingService.addItem("gems", "Gems", 990_000, "USD")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var ready: Outcome<Unit, String>? = null
        // Initialization answers at once; casting to Success makes a failure outcome fail the test
        // here. Readiness arrives later through the callback that sets ready.
        val purchases = (PurchasesInitializer.initialize(
            activity, fake(), fake<Identification> { playerWithName("player-1", "Tester") }, fake<Networking>(), null,
            PurchasesInitializer.Options(mapOf("gems" to 0, "coins" to 0), emptySet(), emptyMap(), false, setOf(StoreType.FLEXION)),
            { ready = it },
        ) as Outcome.Success).value
        assertTrue(await { ready } is Outcome.Success)
        // Only items registered with the test billing service are listed, so coins, though named
        // in the options, is absent.
        assertEquals(listOf("gems"), purchases.getProductsList().map { it.sku })
        assertTrue(purchases.storeUrl.endsWith(activity.packageName))

        var bought: Outcome<*, *>? = null
        purchases.buy(PurchaseParams("gems")) { bought = it }
        // The test billing service is expected to end the buy as canceled by the user, so nothing
        // is paid.
        assertTrue((await { bought } as Outcome.Failure).error is PurchaseError.UserCanceled)
    }

    /**
     * Idles the main looper, then polls get, up to 15 seconds, sleeping 20 ms between tries so
     * work off the main thread can progress; it returns the first non-null value.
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
     * Each fake answers getPlayer from the given lambda, false for a primitive boolean return, 0
     * for a primitive long and null for anything else, so it suits interfaces whose used methods
     * return objects, booleans or longs.
     */
    private inline fun <reified T> fake(crossinline player: () -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            if (method.name == "getPlayer") return@newProxyInstance player()
            when (method.returnType) {
                Boolean::class.javaPrimitiveType -> false
                Long::class.javaPrimitiveType -> 0L
                else -> null
            }
        } as T
}

/*
 * Tests the adapters' pure helpers without Android or a server. MAX waterfall info is summarized
 * into analytics parameters. The MAX bid ceiling parameter sends a value and then clears it once.
 * An XMediator load result is turned into WildAdInfo. The MAX interfaces are built here as
 * anonymous objects so each response's state, latency, bidding flag and error can be set exactly.
 */
package adsmanager.core.mediation

import adsmanager.core.api.AdType
import adsmanager.core.mediation.max.MaxBidCeilingParameter
import adsmanager.core.mediation.max.MaxExtensionsKt
import adsmanager.core.mediation.x3m.getWildAdInfo
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxMediatedNetworkInfo
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.MaxNetworkResponseInfo.AdLoadState
import com.drabenex.xmediator.core.api.entities.LoadResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The adapters' own rules: MAX waterfall summaries and bid ceilings, XMediator load results. */
class MediationAdapterRulesTest {
    /**
     * Builds one fake network response, so each state, latency and bidding combination can be
     * formatted in isolation.
     */
    private fun response(name: String, state: AdLoadState, latency: Long, bidding: Boolean, error: MaxError? = null) =
        object : MaxNetworkResponseInfo {
            override fun getAdLoadState() = state
            override fun getMediatedNetwork() = MaxMediatedNetworkInfo { name }
            override fun getError() = error
            override fun getLatencyMillis() = latency
            override fun isBidding() = bidding
        }

    /**
     * Builds a MAX error with a main code and the mediated network's code, which are the only
     * fields the summary reads.
     */
    private fun error(code: Int, networkCode: Int) = object : MaxError {
        override fun getCode() = code
        override fun getMessage() = "failed"
        override fun getMediatedNetworkErrorCode() = networkCode
        override fun getMediatedNetworkErrorMessage() = ""
        override fun getWaterfall(): MaxAdWaterfallInfo? = null
    }

    @Test
    fun maxWaterfallSummary() {
        val waterfall = object : MaxAdWaterfallInfo {
            override fun getName() = "main"
            override fun getTestName(): String? = null
            override fun getLatencyMillis() = 300L
            override fun getNetworkResponses() = listOf(
                response("Ad Net:x", AdLoadState.AD_LOADED, 120, bidding = true),
                response("net|2", AdLoadState.FAILED_TO_LOAD, -1, bidding = false, error = error(-5001, 3)),
                response("other", AdLoadState.FAILED_TO_LOAD, 40, bidding = false, error = error(204, 0)),
                response("late", AdLoadState.AD_LOAD_NOT_ATTEMPTED, 0, bidding = false),
            )
        }
        val params = MaxExtensionsKt.toAnalyticsParams(waterfall)
        // Each response becomes name:state:latency, and the entries are joined with "|". Spaces,
        // colons and "|" in names become "_", so "Ad Net:x" becomes "Ad_Net_x". Bidding adds
        // ":bid". A failure shows (code/networkCode), or just (code) when the network code is 0. A
        // latency of -1 is printed without "ms".
        assertEquals(
            "Ad_Net_x:loaded:120ms:bid|net_2:failed(-5001/3):-1|other:failed(204):40ms|late:not_attempted:0ms",
            params["max_waterfall"],
        )
        // A null test name is reported as an empty string.
        assertEquals("", params["max_waterfall_test_name"])
        // A null waterfall yields no parameters at all.
        assertEquals(emptyMap<String, String>(), MaxExtensionsKt.toAnalyticsParams(null))
    }

    @Test
    fun maxBidCeilingIsClearedOnceAndNotRepeated() {
        val sent = mutableListOf<Pair<Any?, Any?>>()
        val ceiling = MaxBidCeilingParameter()
        val sink: (Any?, Any?) -> Unit = { key, value -> sent += key to value }
        // Traced through: the first null sends nothing, 2.5 is sent as the string "2.5", the next
        // null clears it once by sending null, and the last null sends nothing.
        ceiling.push(null, sink)
        ceiling.push(2.5, sink)
        ceiling.push(null, sink)
        ceiling.push(null, sink)
        assertEquals(listOf<Pair<Any?, Any?>>("mCv4b" to "2.5", "mCv4b" to null), sent)
    }

    @Test
    fun xMediatorLoadResultIsOneImpressionsShare() {
        // The load result's 2.5 is divided by 1000, giving a revenue of 0.0025. The raw value is
        // kept as the string "2.5" in internalParams, and the creative id becomes "".
        val info = LoadResult.Success("unity", 2.5, null, "XMediator").getWildAdInfo(AdType.REWARDED, "x-r")!!
        assertEquals(0.0025, info.revenue, 1e-12)
        assertEquals("2.5", info.internalParams["x3m_revenue"])
        assertEquals("", info.creativeId)
        // An Unknown result gives no ad info at all.
        assertNull(LoadResult.Unknown.getWildAdInfo(AdType.REWARDED, "x-r"))
    }
}

/*
 * Sends a product's payload map, stamped with the clock time, to a remote store as an HTTP PUT
 * keyed by player and SKU. Networking is fetched through the supplied function on each save rather
 * than held. The outcome is only logged, so callers get no result back. A save with no player id
 * is skipped entirely.
 */
package com.beltatia.platform.services.purchases

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.eldatec.libs.core.Logger
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.networking.HttpMethod
import com.beltatia.platform.api.networking.Networking
import com.beltatia.platform.api.networking.NetworkingRequest
import com.beltatia.platform.api.networking.NetworkingRequestOptions

class PurchasePayloadApi(
    private val networking: () -> Networking,
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val gson: Gson = Gson(),
) {
    fun save(
        sku: String,
        playerId: String,
        payload: Map<String, String>,
    ) {
        // With an empty id the URL would have an empty path segment, so the save is dropped;
        // nothing retries it later.
        if (playerId.isEmpty()) {
            Logger.warn(this, "No player id yet; skipping the payload save for '$sku'.")
            return
        }
        // purchase_ts takes clock(), which defaults to epoch milliseconds; tests can inject a
        // fixed clock.
        val body =
            SavePurchasePayloadRequest(
                    payload = payload,
                    purchaseTs = clock(),
                )
                .let { gson.toJson(it) }
        networking().send(
            request =
                NetworkingRequest(
                    method = HttpMethod.PUT,
                    url = urlFor(playerId, sku),
                    body = body.toByteArray(Charsets.UTF_8),
                    options = OPTIONS,
                )
        ) { outcome ->
            when (outcome) {
                is Outcome.Success ->
                    Logger.log(this, "Payload saved for '$sku'. Status: ${outcome.value.statusCode}")
                is Outcome.Failure ->
                    Logger.warn(
                        this,
                        "Failed to save the payload for '$sku' (status ${outcome.error.response.statusCode}): ${outcome.error.message}",
                    )
            }
        }
    }

    // The base URL can be overridden with the purchases.payloadApi system property; for player p1
    // and sku gem the result is base followed by /api/v1/purchase/payload/player/p1/sku/gem.
    private fun urlFor(playerId: String, sku: String) =
        "${System.getProperty("purchases.payloadApi", "https://payloadapi.receipts-storage.us-east-1.example")}$PATH/player/$playerId/sku/$sku"

    data class SavePurchasePayloadRequest(
        @SerializedName("payload") val payload: Map<String, String>,
        @SerializedName("purchase_ts") val purchaseTs: Long,
    )

    private companion object {
        const val PATH = "/api/v1/purchase/payload"
        /**
         * Retries start with a 1 second backoff interval, and the interval is capped at 3 seconds.
         */
        val OPTIONS =
            NetworkingRequestOptions(
                exponentialBackoffRetryIntervalMillis = 1_000,
            ).apply { maxRetryIntervalMillis = 3_000 }
    }
}

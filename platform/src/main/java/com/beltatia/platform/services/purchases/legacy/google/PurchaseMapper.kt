/*
 * Turns Google Play billing purchases into GooglePurchase objects, and converts them to and from a
 * small JSON string. mapToDomain and mapFromString both go through createPurchase. createPurchase
 * reads order, product, time, state, payload, acknowledgement and token from the Play purchase
 * JSON, while the caller supplies signature, item type and currency code. mapToString writes
 * original JSON, signature and item type, which is all mapFromString needs to rebuild the
 * purchase. Invalid JSON yields null rather than an exception, and mapFromString also logs the
 * failure.
 */
package com.beltatia.platform.services.purchases.legacy.google

import com.android.billingclient.api.Purchase
import com.eldatec.libs.core.Logger
import java.util.Objects
import org.json.JSONException
import org.json.JSONObject

object PurchaseMapper {
    /**
     * Keys of the JSON written by mapToString and read by mapFromString. The currency code key is
     * only read, never written.
     */
    private const val STRINGFIED_ORIGINAL_JSON = "originalJson"
    private const val STRINGFIED_SIGNATURE = "signature"
    private const val STRINGFIED_ITEM_TYPE = "itemType"
    private const val STRINGFIED_CORRENCY_CODE = "currencyCode"

    /**
     * Returns null if originalJson is not valid JSON. Absent fields take the opt defaults (0,
     * false or empty text), and validationRetryCount always starts at 0.
     */
    private fun createPurchase(
        signature: String,
        originalJson: String,
        currencyCode: String,
        itemType: String,
        gameProductId: String? = null,
        purchase: Purchase? = null
    ): GooglePurchase? {
        var result: GooglePurchase?
        val jsonPurchase: JSONObject

        try {
            jsonPurchase = JSONObject(originalJson)

            val orderId = jsonPurchase.optString("orderId") ?: ""
            val packageName = jsonPurchase.optString("packageName")
            // Prefer the first product reported by the SDK, falling back to the JSON payload
            val productId = purchase?.products?.firstOrNull() ?: jsonPurchase.optString("productId")

            val purchaseTime = jsonPurchase.optLong("purchaseTime")
            val purchaseState = jsonPurchase.optInt("purchaseState")
            val developerPayload = jsonPurchase.optString("developerPayload")
            val acknowledged = jsonPurchase.optBoolean("acknowledged")
            // Reads "token" first and falls back to "purchaseToken". For example,
            // {"purchaseToken":"abc"} yields token "abc".
            val token = jsonPurchase.optString("token", jsonPurchase.optString("purchaseToken"))

            result = GooglePurchase(
                signature = signature,
                itemType = itemType,
                currencyCode = currencyCode,
                orderId = orderId,
                packageName = Objects.requireNonNull(packageName),
                sku = Objects.requireNonNull(productId),
                purchaseTime = purchaseTime,
                purchaseState = purchaseState,
                developerPayload = Objects.requireNonNull(developerPayload),
                isAcknowledged = acknowledged,
                token = Objects.requireNonNull(token),
                originalJson = originalJson,
                validationRetryCount = 0,
                gameProductId = gameProductId
            )
        } catch (exception: JSONException) {
            result = null
        }

        return result
    }

    private fun getOriginalTransactionId(value: String): String {
        val scanner = value.split("..")
        return scanner[0]
    }

    /**
     * Signature and original JSON come from the SDK purchase. The SDK object is also passed on so
     * its first product can supply the sku.
     */
    fun mapToDomain(
        purchase: Purchase,
        currencyCode: String,
        itemType: String,
        gameProductId: String? = null
    ): GooglePurchase? {
        return createPurchase(
            purchase.signature,
            purchase.originalJson,
            currencyCode,
            itemType,
            gameProductId,
            purchase
        )
    }

    /**
     * Expects the object produced by mapToString. A missing itemType, originalJson or signature
     * makes getString throw; the error is logged and null is returned.
     */
    fun mapFromString(json: String): GooglePurchase? {
        var result: GooglePurchase? = null

        try {
            val jsonPurchase = JSONObject(json)

            val itemType = jsonPurchase.getString(STRINGFIED_ITEM_TYPE)
            val originalJson = jsonPurchase.getString(STRINGFIED_ORIGINAL_JSON)
            val signature = jsonPurchase.getString(STRINGFIED_SIGNATURE)
            // Read with optString, so a payload from mapToString, which has no currency key, still
            // parses.
            val currencyCode = jsonPurchase.optString(STRINGFIED_CORRENCY_CODE)
            result = createPurchase(signature, originalJson, currencyCode, itemType)
        } catch (exception: Exception) {
            Logger.log("WLSStoreKit", exception.toString())
        }

        return result
    }

    fun mapToString(purchase: GooglePurchase): String {
        // Stays "{}" if building the JSON fails.
        var payload = "{}"
        try {
            val payloadJSON = JSONObject()
            // Each key is new in this object, so accumulate stores the value as a plain entry
            // rather than an array.
            payloadJSON.accumulate(STRINGFIED_ORIGINAL_JSON, purchase.originalJson)
            payloadJSON.accumulate(STRINGFIED_SIGNATURE, purchase.signature)
            payloadJSON.accumulate(STRINGFIED_ITEM_TYPE, purchase.itemType)
            payload = payloadJSON.toString()
        } catch (exception: JSONException) {
            Logger.log("WLSStoreKit", exception.toString())
        }

        return payload
    }
}

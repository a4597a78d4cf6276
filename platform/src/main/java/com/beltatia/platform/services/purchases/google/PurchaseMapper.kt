/*
 * Converts Google Play purchases into GooglePurchase values, either from a billing library
 * Purchase or from a compact JSON string, and turns a GooglePurchase back into that string. Both
 * input paths end in createPurchase, which parses the purchase's original JSON and fills the store
 * fields from it, so a purchase is produced only when that JSON parses. The string form stores
 * only the original JSON, signature and item type under the keys declared at the end, so
 * mapFromString treats the currency code as optional.
 */
package com.beltatia.platform.services.purchases.google

import com.android.billingclient.api.Purchase
import com.eldatec.libs.core.Logger
import org.json.JSONException
import org.json.JSONObject
import java.util.Objects

object PurchaseMapper {
    fun mapToDomain(
        purchase: Purchase,
        currencyCode: String,
        itemType: String,
        gameProductId: String? = null,
    ): GooglePurchase? =
        createPurchase(
            signature = purchase.signature,
            originalJson = purchase.originalJson,
            currencyCode = currencyCode,
            itemType = itemType,
            gameProductId = gameProductId,
            purchase = purchase
        )

    /**
     * Returns null after logging when the string is not JSON or lacks itemType, originalJson or
     * signature, because getString throws on a missing key; a missing currencyCode becomes an
     * empty string.
     */
    fun mapFromString(googlePurchase: String): GooglePurchase? {
        try {
            val jsonSignature = JSONObject(googlePurchase)
            val itemType = jsonSignature.getString(STRINGFIED_ITEM_TYPE)
            val originalJson = jsonSignature.getString(STRINGFIED_ORIGINAL_JSON)
            val signature = jsonSignature.getString(STRINGFIED_SIGNATURE)
            val currencyCode = jsonSignature.optString(STRINGFIED_CORRENCY_CODE)
            return createPurchase(
                signature = signature,
                originalJson = originalJson,
                currencyCode = currencyCode,
                itemType = itemType
            )
        } catch (e: Exception) {
            Logger.log("WLSStoreKit", e.toString())
            return null
        }
    }

    /**
     * On a JSON failure it logs and returns "{}", which mapFromString later rejects because it
     * lacks the required keys.
     */
    fun mapToString(purchase: GooglePurchase): String {
        try {
            val tmpSignatureObject = JSONObject()
            tmpSignatureObject.accumulate(STRINGFIED_ORIGINAL_JSON, purchase.originalJson)
            tmpSignatureObject.accumulate(STRINGFIED_SIGNATURE, purchase.signature)
            tmpSignatureObject.accumulate(STRINGFIED_ITEM_TYPE, purchase.itemType)
            return tmpSignatureObject.toString()
        } catch (e: JSONException) {
            Logger.log("WLSStoreKit", e.toString())
            return "{}"
        }
    }

    private fun createPurchase(
        signature: String,
        originalJson: String,
        currencyCode: String,
        itemType: String,
        gameProductId: String? = null,
        purchase: Purchase? = null,
    ): GooglePurchase? {
        // Invalid original JSON yields null rather than a partly filled purchase.
        val json = try {
            JSONObject(originalJson)
        } catch (e: JSONException) {
            return null
        }

        val rawOrderId = json.optString("orderId")
        val orderId = rawOrderId ?: ""
        val packageName = json.optString("packageName")
        // The first product of a live Purchase takes precedence; when mapping from a stored
        // string, purchase is null, so productId from the JSON is used.
        val sku = purchase?.products?.firstOrNull() ?: json.optString("productId")
        val purchaseTime = json.optLong("purchaseTime")
        val purchaseState = json.optInt("purchaseState")
        val developerPayload = json.optString("developerPayload")
        val isAcknowledged = json.optBoolean("acknowledged")
        // Reads "token" and falls back to "purchaseToken" when that key is absent.
        val purchaseToken = json.optString("token", json.optString("purchaseToken"))

        // Fields missing from the JSON default to an empty string, zero or false through the opt
        // getters, and the validation retry count always starts at zero.
        return GooglePurchase(
            signature = signature,
            itemType = itemType,
            currencyCode = currencyCode,
            orderId = orderId,
            packageName = Objects.requireNonNull(packageName),
            sku = Objects.requireNonNull(sku),
            purchaseTime = purchaseTime,
            purchaseState = purchaseState,
            developerPayload = Objects.requireNonNull(developerPayload),
            isAcknowledged = isAcknowledged,
            token = Objects.requireNonNull(purchaseToken),
            originalJson = originalJson,
            validationRetryCount = 0,
            gameProductId = gameProductId,
        )
    }

    private fun getOriginalTransactionId(ourOurderId: String): String {
        return ourOurderId.split("..").first()
    }

    private const val STRINGFIED_ITEM_TYPE: String = "itemType"
    private const val STRINGFIED_ORIGINAL_JSON: String = "originalJson"
    private const val STRINGFIED_SIGNATURE: String = "signature"
    private const val STRINGFIED_CORRENCY_CODE: String = "currencyCode"
}

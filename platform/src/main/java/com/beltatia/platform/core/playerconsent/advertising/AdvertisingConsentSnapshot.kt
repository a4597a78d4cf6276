/*
 * Records the result of a consent run and answers per-purpose and per-vendor consent queries from
 * its strings. Purpose checks index a string of '0'/'1' flags, and vendor checks parse ids out of
 * the AC string. The JSON output leaves out purposeConsents.
 */
package com.beltatia.platform.core.playerconsent.advertising

import org.json.JSONArray
import org.json.JSONObject

data class AdvertisingConsentSnapshot(
    val tcString: String,
    val acString: String,
    val gdprApplies: Boolean?,
    val purposeConsents: String,
    val outcome: AdvertisingConsentOutcome,
    val durationMs: Long,
    val trace: List<String>,
    val error: AdvertisingConsentError?,
    val privacyOptionsRequired: Boolean,
) {
    fun hasAdditionalConsentFor(vendorId: Int): Boolean = vendorId in parseAdditionalConsentIds(acString)

    fun hasPurposeConsent(purposeId: Int): Boolean {
        // Purpose ids are 1-based: with "101", purpose 3 reads index 2 and is true, while 0 or 4
        // return false.
        if (purposeId < 1 || purposeId > purposeConsents.length) return false
        return purposeConsents[purposeId - 1] == '1'
    }

    fun toJsonObject(): JSONObject = JSONObject()
        .put("outcome", outcome.name)
        .put("tcString", tcString)
        .put("acString", acString)
        .put("gdprApplies", gdprApplies ?: JSONObject.NULL)
        .put("durationMs", durationMs)
        .put("trace", JSONArray(trace))
        .put("error", error?.toJsonObject() ?: JSONObject.NULL)
        .put("privacyOptionsRequired", privacyOptionsRequired)

    fun toJsonString(): String = toJsonObject().toString()

    companion object {
        const val APPLOVIN_ATP_ID = 1301

        // Empty strings make every purpose and vendor query return false.
        fun unknown(privacyOptionsRequired: Boolean = false): AdvertisingConsentSnapshot = AdvertisingConsentSnapshot(
            tcString = "",
            acString = "",
            gdprApplies = null,
            purposeConsents = "",
            outcome = AdvertisingConsentOutcome.Unknown,
            durationMs = 0,
            trace = emptyList(),
            error = null,
            privacyOptionsRequired = privacyOptionsRequired,
        )

        // Splits the text between the first '~' and the next one on dots and drops parts that are
        // not integers, so "2~1.35.x~dv" yields {1, 35}.
        internal fun parseAdditionalConsentIds(acString: String): Set<Int> {
            val tildeIndex = acString.indexOf('~')
            if (tildeIndex < 0 || tildeIndex == acString.length - 1) return emptySet()
            val afterTilde = acString.substring(tildeIndex + 1)
            val idSection = afterTilde.substringBefore('~')
            return idSection.split('.').mapNotNull { it.trim().toIntOrNull() }.toSet()
        }
    }
}

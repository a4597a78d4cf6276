package com.beltatia.platform.services.singular

import android.os.Handler
import android.os.Looper
import com.beltatia.platform.api.Event
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.utilities.event.EventEmitter
import com.beltatia.platform.utilities.keyvaluestorage.KeyValueStorage
import org.json.JSONObject

/**
 * Holds and broadcasts the install attribution of the singular service.
 *
 * The latest attribution is kept in an in-memory snapshot and persisted as the raw JSON under
 * [RAW_DATA_KEY]. "Changed" is signalled by an [Event], and listeners can read [rawData] to get
 * the most recently received attribution.
 *
 * Thread safety: each [Snapshot] is an immutable data class and the [snapshot] reference is
 * @Volatile, so readers observe it atomically. Writes are funneled through [writeLock] so the
 * swap (snapshot + persisted rawData), the change check, and the persistence are atomic. The
 * change event is dispatched on the main thread via [mainThreadDispatcher] (runs inline when
 * already on the main thread).
 */
class PlatformSingularAttribution(
    private val store: KeyValueStorage,
    private val analytics: PlatformSingularAnalytics,
    private val mainThreadDispatcher: (() -> Unit) -> Unit = ::dispatchToMain,
) {
    /** A point-in-time view of the parsed attribution fields. */
    data class Snapshot(
        val campaign: String?,
        val campaignId: String?,
        val source: String?,
        val creative: String?,
        val rawData: String?,
    ) {
        /** The campaign name, or the campaign id when no name is available. */
        val campaignOrId: String
            get() {
                // An empty name counts as missing too: campaign "" with campaignId "42" yields
                // "42". It is empty when both are absent.
                val name = campaign.orEmpty()
                return name.ifEmpty { campaignId.orEmpty() }
            }

        companion object {
            val EMPTY = Snapshot(null, null, null, null, null)
        }
    }

    /** Fields parsed out of an incoming attribution payload. */
    data class ParsedAttribution(
        val campaign: String?,
        val campaignId: String?,
        val source: String?,
        val creative: String?,
    )

    private val changedEmitter = EventEmitter<Unit>()
    private val writeLock = Any()

    @Volatile private var snapshot: Snapshot = Snapshot.EMPTY

    /** Fires whenever the attribution data changes. Listeners may read the current data via [rawData]. */
    val changed: Event<Unit>
        get() = changedEmitter.event

    /** The last known attribution data as a JSON string, or empty when none is known. */
    val rawData: String
        get() = snapshot.rawData.orEmpty()

    /** The campaign name of the latest attribution, or its campaign id when no name is known. Empty when neither is known. */
    val campaignOrId: String
        get() = snapshot.campaignOrId

    /** The campaign name reported by the latest attribution. Empty when unknown. */
    val campaign: String
        get() = snapshot.campaign.orEmpty()

    /** The campaign id reported by the latest attribution. Empty when unknown. */
    val campaignId: String
        get() = snapshot.campaignId.orEmpty()

    /** The source reported by the latest attribution. Empty when unknown. */
    val source: String
        get() = snapshot.source.orEmpty()

    /** The creative reported by the latest attribution. Empty when unknown. */
    val creative: String
        get() = snapshot.creative.orEmpty()

    /**
     * Processes a freshly received attribution payload: parses it, updates the snapshot, persists
     * the raw JSON, and raises the changed signal when the data actually differs from the previous
     * snapshot.
     */
    fun onDataReceived(map: Map<String, Any?>) {
        // Serialization can throw, for example on a non-finite number. A failure leaves the
        // snapshot and storage untouched and only reports the failure.
        val stringJson = runCatching { map.stableJson() }
        stringJson.fold(
            onSuccess = { json ->
                val parsed = parse(map)
                val current = setValues(
                    campaign = parsed.campaign,
                    campaignId = parsed.campaignId,
                    source = parsed.source,
                    creative = parsed.creative,
                    rawData = json,
                )

                analytics.sendAttributionReceivedEvent(
                    current.campaignOrId,
                    current.source.orEmpty(),
                    current.creative.orEmpty(),
                    current.rawData.orEmpty(),
                )
            },
            onFailure = { e ->
                PlatformSingularLog.error("Failed to process the received attribution data.", e)
                analytics.sendAttributionFailedEvent(e, "processing_received_data")
            },
        )
    }

    /**
     * Overrides the campaign-related fields with the given values. Campaign (and campaign id) is
     * substituted for [campaign], and the network is set to [source].
     */
    fun forceValues(campaign: String, source: String, creative: String) {
        PlatformSingularLog.info("Forcing attribution values to campaign $campaign from source $source with creative $creative")

        val forcedAttribution = mapOf(
            "campaign" to campaign,
            "campaign_id" to campaign,
            "campaign_name" to campaign,
            "network" to source,
            "creative" to creative,
            "forced" to "true",
        )

        // If serialization fails, rawData is empty, so setValues deletes the stored key instead of
        // writing.
        val rawData = runCatching { forcedAttribution.stableJson() }.getOrNull().orEmpty()
        // Campaign also fills campaignId, so campaignOrId returns the forced campaign. The
        // "forced" flag lives only in the raw JSON.
        setValues(campaign, campaign, source, creative, rawData)
    }

    /**
     * Overrides the attribution with the provided raw JSON string, reflecting the same changes the
     * network response would cause.
     */
    fun forceRawData(data: String) {
        PlatformSingularLog.info("Forcing raw attribution data: $data")

        val parsed = runCatching { JSONObject(data).toAttributionMap() }.getOrNull()
        if (parsed == null) {
            PlatformSingularLog.error("The forced raw attribution data is not a JSON object; nothing changed.")
            return
        }
        // Going through onDataReceived re-serializes the map with sorted keys, so the stored
        // rawData may differ textually from data.
        onDataReceived(parsed)
    }

    /** Clears all attribution data, acting as if the user had no data associated with them. */
    fun reset() {
        PlatformSingularLog.info("Resetting attribution data")
        setValues(campaign = null, campaignId = null, source = null, creative = null, rawData = null)
    }

    /**
     * Restores the attribution snapshot from the persisted raw data without raising the changed
     * event.
     */
    fun loadFromStorage() {
        // A null or empty stored value leaves the current snapshot as it is.
        when (val stored = store.getString(RAW_DATA_KEY)) {
            is Outcome.Success -> stored.value?.takeIf { it.isNotEmpty() }?.let { parseStored(it) }
            is Outcome.Failure -> PlatformSingularLog.error("Failed to read the stored attribution data: ${stored.error.message}")
        }
    }

    private fun parseStored(rawData: String) {
        val parsed = runCatching { JSONObject(rawData).toAttributionMap() }.getOrNull()
        if (parsed == null) {
            val error = IllegalArgumentException("The stored attribution data is not a JSON object.")
            PlatformSingularLog.error("Error parsing stored attribution data.", error)
            analytics.sendAttributionFailedEvent(error, "parsing_stored_data")
            return
        }
        val parsedAttribution = parse(parsed)
        // The stored string is kept verbatim, nothing is written back, and no change event fires.
        synchronized(writeLock) {
            snapshot = Snapshot(
                campaign = parsedAttribution.campaign,
                campaignId = parsedAttribution.campaignId,
                source = parsedAttribution.source,
                creative = parsedAttribution.creative,
                rawData = rawData,
            )
        }
        // This reads through the public getters, so unknown fields print as empty strings.
        PlatformSingularLog.info(
            "Loaded stored attribution data for campaign $campaign (id $campaignId) from source $source with creative $creative",
        )
    }

    /** Stores the raw data, persists it, and raises the changed signal only when data actually changed. */
    private fun setValues(
        campaign: String?,
        campaignId: String?,
        source: String?,
        creative: String?,
        rawData: String?,
    ): Snapshot {
        val next = Snapshot(campaign, campaignId, source, creative, rawData)

        // The swap, the storage write and the comparison share one lock, so concurrent writers
        // cannot interleave a stale persist.
        val wasChanged = synchronized(writeLock) {
            val previous = snapshot
            snapshot = next
            // Null or empty rawData clears the key, which is how reset and failed serialization
            // remove persisted data.
            if (!rawData.isNullOrEmpty()) {
                when (val write = store.setString(RAW_DATA_KEY, rawData)) {
                    is Outcome.Success -> Unit
                    is Outcome.Failure -> PlatformSingularLog.error("Failed to persist the attribution data: ${write.error.message}")
                }
            } else {
                when (val delete = store.deleteKey(RAW_DATA_KEY)) {
                    is Outcome.Success -> Unit
                    is Outcome.Failure -> PlatformSingularLog.error("Failed to persist the attribution data: ${delete.error.message}")
                }
            }
            // Data class equality compares all five fields, rawData included.
            previous != next
        }

        if (wasChanged) {
            PlatformSingularLog.debug("Attribution data changed, raising the change event")
            // This is emitted after leaving the lock, so listeners never run while writeLock is
            // held. On the main thread they run before setValues returns.
            mainThreadDispatcher { changedEmitter.emit(Unit) }
        } else {
            PlatformSingularLog.debug("Attribution data unchanged, skipping the change event")
        }

        return next
    }

    /**
     * Extracts the attribution fields using the priority order:
     * network, campaign_name → campaign, campaign_id, creative → creative_id.
     *
     * Passthrough prefixes are applied afterwards: a `creative_*` passthrough overrides the
     * creative, `campaign_*` overrides the campaign, and `source_*` overrides the network.
     */
    private fun parse(map: Map<String, Any?>): ParsedAttribution {
        var campaign = stringValue(map, "network") // placeholder; overwritten below
        // campaign_name wins over campaign when both are strings.
        var campaignOverride = stringValue(map, "campaign_name", "campaign")
        val campaignId = stringValue(map, "campaign_id")
        var creative = stringValue(map, "creative", "creative_id")
        // network only ever feeds source. The campaign result comes solely from campaignOverride.
        var source = campaign // network (first priority)

        // Apply passthrough overrides (prefix-based priority).
        val passthrough = map["passthrough"] as? String
        if (passthrough != null) {
            // Only the first matching prefix applies. For example, "campaign_summer" sets the
            // campaign to "summer", and creative and source stay as parsed.
            when {
                passthrough.startsWith(PASSTHROUGH_CREATIVE_PREFIX) -> {
                    creative = passthrough.removePrefix(PASSTHROUGH_CREATIVE_PREFIX)
                }
                passthrough.startsWith(PASSTHROUGH_CAMPAIGN_PREFIX) -> {
                    campaignOverride = passthrough.removePrefix(PASSTHROUGH_CAMPAIGN_PREFIX)
                }
                passthrough.startsWith(PASSTHROUGH_SOURCE_PREFIX) -> {
                    source = passthrough.removePrefix(PASSTHROUGH_SOURCE_PREFIX)
                }
            }
        }

        campaign = campaignOverride

        return ParsedAttribution(
            campaign = campaign,
            campaignId = campaignId,
            source = source,
            creative = creative,
        )
    }

    /** Returns the first candidate key whose value is a String, or null when none is present. */
    private fun stringValue(map: Map<String, Any?>, vararg keys: String): String? {
        for (key in keys) {
            val value = map[key]
            // Non-string values are skipped. A numeric campaign_id such as 123, or a
            // JSONObject.NULL from parsed JSON, yields null.
            if (value is String) return value
        }
        return null
    }

    companion object {
        const val RAW_DATA_KEY = "SINGULAR_ATTRIBUTION_RAW_DATA"

        private const val PASSTHROUGH_CREATIVE_PREFIX = "creative_"
        private const val PASSTHROUGH_CAMPAIGN_PREFIX = "campaign_"
        private const val PASSTHROUGH_SOURCE_PREFIX = "source_"

        /** Runs [block] on the main thread, inline when already there. */
        private fun dispatchToMain(block: () -> Unit) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                block()
            } else {
                Handler(Looper.getMainLooper()).post { block() }
            }
        }

        /** Produces a deterministic JSON string by serializing keys in sorted order. */
        private fun Map<String, Any?>.stableJson(): String {
            val jsonObject = JSONObject()
            // Inserting keys in sorted order makes equal maps serialize alike, so reordering alone
            // does not look like a change. JSONObject.put with a null value drops that key.
            keys.sorted().forEach { key ->
                jsonObject.put(key, this[key])
            }
            return jsonObject.toString()
        }

        /** Parses a JSON object into a map of string keys to raw values. */
        private fun JSONObject.toAttributionMap(): Map<String, Any?> {
            val result = mutableMapOf<String, Any?>()
            // get returns JSONObject.NULL for JSON nulls, not a Kotlin null.
            keys().asSequence().forEach { key -> result[key] = get(key) }
            return result
        }
    }
}

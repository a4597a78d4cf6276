/*
 * Aggregates SDK telemetry into in-memory counters and duration histograms, keyed by metric plus
 * tags, and exports them as OTLP metrics JSON. Public hooks such as countEvent, reportError and
 * start launch coroutines that write to the store under storeLock. A repeating timer or a debounce
 * calls flush, which takes flushLock, pulls any spooled data into memory once, snapshots and
 * clears the store, merges it with the spool and posts it, putting the snapshot back on any
 * outcome other than delivery or rejection. onBackground writes the snapshot to the spool instead,
 * and flushLock is always taken before storeLock, never the other way round.
 */
package adsmanager.core.telemetry

import adsmanager.core.analytics.CrashReportContext
import adsmanager.core.analytics.FirebaseCrashReportContext
import adsmanager.core.analytics.IAnalyticsReporter
import adsmanager.core.analytics.SdkSessionKeys
import adsmanager.core.api.LogLevel
import adsmanager.core.configuration.TelemetryConfig
import adsmanager.core.internal.Clock
import adsmanager.core.internal.SystemClock
import adsmanager.core.utils.WildLogger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Bounded client-side telemetry aggregator for the Ads SDK.
 *
 * A single in-memory store guarded by a mutex.  Series are rolled up in memory and flushed on an
 * interval or lifecycle boundary as OTLP metrics, optionally spooled to disk between sessions.
 */
internal class OtlpAdsTelemetry(
    private val analytics: IAnalyticsReporter?,
    private val spool: TelemetrySpool?,
    private val crashContext: CrashReportContext = FirebaseCrashReportContext.INSTANCE,
    val transport: TelemetryTransport = OtlpHttpTransport(),
    private val sampler: TelemetrySampler = TelemetrySampler(),
    internal val clock: Clock = SystemClock,
    private val scope: CoroutineScope,
    internal val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : AdsTelemetryController {

    companion object {
        /**
         * Delay before a debounced flush fires, counted from the first request, because later
         * requests inside the window do not restart it.
         */
        private const val DEBOUNCE_MS       = 5_000L
        /**
         * Reported error messages are cut to this many characters before they reach analytics,
         * crash context or detail export.
         */
        const val MAX_MESSAGE_CHARS         = 512
        /**
         * Upper bound on the filtered stack text sent with an error detail.
         */
        const val MAX_STACK_CHARS           = 2048
    }

    // ── Mutex ────────────────────────────────────────────────────────────────

    /** Guards the in-memory store (counts, histograms, windowStartMs). Held only for store ops. */
    private val storeLock = Mutex()

    /** Serialises flush / persist so concurrent flushes cannot double-send. */
    private val flushLock = Mutex()

    /** Plain monitor for the non-suspending timer bookkeeping. */
    private val timerLock = Any()

    /**
     * Properties that are null are left out of the encoded JSON rather than written as null, while
     * properties at their default value are still written.
     */
    @OptIn(ExperimentalSerializationApi::class)
    internal val json: Json = Json {
        encodeDefaults = true
        explicitNulls = false
    }

    /**
     * Stays null until start runs; until then flush returns false and error details are skipped.
     */
    @Volatile private var identity:       TelemetryIdentity? = null
    @Volatile internal var sessionKeys:   SdkSessionKeys?    = null
    /**
     * Replaced as a whole in applyConfig, so methods copy it into a local once to use one
     * consistent config throughout.
     */
    @Volatile var config:                 TelemetryConfig    = TelemetryConfig()

    /** Posts an encoded logs body to the configured collector. */
    internal fun exportLogs(body: String): TelemetryExportResult = transport.postLogs(config.collectorUrl, body)
    /**
     * Event sampling cohort, rolled once and then reused, so a later change to eventSamplingRate
     * does not re-roll it for this instance.
     */
    @Volatile private var eventCohort:    Boolean?  = null
    @Volatile private var flushJob:       Job?      = null
    @Volatile private var pendingDebounce: Job?     = null

    /**
     * Plain maps that are not thread-safe, so they are only touched while holding storeLock;
     * together with histograms they count against maxSeriesPerSession.
     */
    private val counts       = LinkedHashMap<TelemetrySeriesKey, Long>()
    private val histograms   = LinkedHashMap<TelemetrySeriesKey, TelemetryHistogram>()
    /**
     * Error codes already reported by this instance, used to report each code at most once; it is
     * a concurrent set because reportError runs outside any lock.
     */
    private val reportedCodes = ConcurrentHashMap.newKeySet<String>()
    /**
     * Makes sure spooled data from a previous session is pulled into memory at most once per
     * instance.
     */
    private val spoolAdopted  = AtomicBoolean(false)

    /**
     * Zero means nothing has been recorded since the last snapshot; the first write after that
     * stamps the current time.
     */
    private var windowStartMs  = 0L

    // ── Start ────────────────────────────────────────────────────────────────

    override fun start(identity: TelemetryIdentity) {
        // The sanitized identity is stored, but the rejected tags are counted on the raw one, and
        // any number above zero adds a single dropped count.
        this.identity = identity.sanitized()
        val dropped = identity.rejectedTagCount()
        scope.launch {
            if (dropped > 0) {
                increment("wildlife.ads.sdk.error.dropped", "reason", "RESOURCE_INVALID")
            }
        }
    }

    override fun setSessionKeys(sessionKeys: SdkSessionKeys) {
        this.sessionKeys = sessionKeys
    }

    // ── Config update ────────────────────────────────────────────────────────

    override fun applyConfig(rawConfig: TelemetryConfig) {
        // intervalChanged compares against the config still in place, so it has to be computed
        // before config is replaced.
        val resolved = TelemetryConfigValidator.resolve(rawConfig, analytics)
        val intervalChanged = resolved.flushIntervalMs != config.flushIntervalMs
        config = resolved

        if (!resolved.enabled) {
            cancelTimer()
            return
        }
        if (!resolved.initEventsEnabled) {
            // Launched because discarding suspends on storeLock, and this method does not suspend.
            scope.launch { discardInitSeries() }
        }
        // The timer is only (re)started when the interval changed or none exists; the running loop
        // reads config.flushIntervalMs on each pass, so a new interval applies after the current
        // delay.
        if (!intervalChanged && flushJob != null) return
        startTimer()
    }

    // ── Lifecycle hooks ──────────────────────────────────────────────────────

    override fun onForeground() { if (config.enabled) startTimer() }

    /**
     * Stops periodic flushing and hands the in-memory data to the spool.
     */
    override fun onBackground() { cancelTimer(); scope.launch { persist() } }

    /**
     * The monitor and the isActive check keep concurrent callers from launching a second flush
     * loop; each pass waits first and then flushes.
     */
    fun startTimer() {
        synchronized(timerLock) {
            if (!config.enabled) return
            if (flushJob?.isActive == true) return
            flushJob = scope.launch {
                while (isActive) {
                    delay(config.flushIntervalMs.toLong())
                    flush()
                }
            }
        }
    }

    private fun cancelTimer() {
        synchronized(timerLock) {
            flushJob?.cancel()
            flushJob = null
        }
    }

    /**
     * Coalesces requests: calls made while a debounced flush is pending return at once, so calls
     * within five seconds of the first produce a single flush.
     */
    suspend fun scheduleDebouncedFlush() {
        synchronized(timerLock) {
            if (pendingDebounce?.isActive == true) return
            pendingDebounce = scope.launch {
                delay(DEBOUNCE_MS)
                flush()
            }
        }
    }

    // ── Error reporting ──────────────────────────────────────────────────────

    override fun reportError(code: TelemetryErrorCode, message: String, throwable: Throwable?) {
        try {
            // Deduplication comes first, so a repeat of the same code is ignored even with a
            // different message, and a code stays marked even when telemetry is disabled.
            if (!reportedCodes.add(code.name)) return
            val msg = message.take(MAX_MESSAGE_CHARS)
            // Analytics and crash context receive the error whether or not telemetry export is
            // enabled.
            analytics?.internalError(code.source, code.name, msg)
            crashContext.logError(code.name, msg)
            if (!config.enabled) return
            // Detail sampling is rolled for each newly reported code, unlike the cached event
            // cohort.
            val sampled = config.detailEnabled && sampler.isSampledIn(config.detailSamplingRate)
            scope.launch {
                if (sampled) recordDetail(code, msg, throwable)
            }
        } catch (t: Throwable) {
            WildLogger.INSTANCE.log(
                "[Analytics] telemetry report failed reason=${t.javaClass.simpleName}",
                LogLevel.DEBUG,
            )
        }
    }

    private fun recordDetail(code: TelemetryErrorCode, message: String, throwable: Throwable?) {
        // Without an identity the detail is dropped, not queued.
        val id = identity ?: return
        // Keep only the stack frame lines of the trace, bounded in size.
        val stack = throwable?.let { t ->
            t.stackTraceToString()
                .lineSequence()
                .filter { it.trimStart().startsWith("at ") }
                .joinToString("\n")
                .take(MAX_STACK_CHARS)
        }
        // The sender runs on ioDispatcher so the caller's coroutine is not blocked by network
        // work.
        scope.launch {
            withContext(ioDispatcher) {
                ErrorTelemetrySender(this@OtlpAdsTelemetry, id, message, code, stack).send()
            }
        }
    }

    // ── Event counting ───────────────────────────────────────────────────────

    override fun countEvent(eventName: String, params: Map<String, String>) {
        try {
            if (!config.enabled) return
            // Event names with no telemetry mapping return null and are ignored.
            val event = TelemetryEvent.forAnalyticsEvent(eventName) ?: return
            val initEvent = event.isInitEvent
            val cfg = config
            // Init events skip event sampling and depend only on initEventsEnabled; other events
            // need eventsEnabled and the sampled-in cohort.
            val sendOk = if (initEvent) {
                cfg.initEventsEnabled
            } else {
                cfg.eventsEnabled && isSampledInForEvents()
            }
            if (!sendOk) return

            // Every declared tag param produces a tag even when absent from params, where an empty
            // string is passed to tagFor; fixedTags are appended after them.
            val tags = event.tagParams.map { param -> event.tagFor(param, params[param] ?: "") } + event.fixedTags
            // A duration is recorded only if the param is present and parses as a Long, so "12.5"
            // or "abc" yield just the count.
            val durationMs = event.durationParam?.let { params[it]?.toLongOrNull() }
            scope.launch {
                increment(TelemetrySeriesKey(event.metric, tags))
                if (durationMs != null) {
                    // The histogram series reuses the same tags under the metric name with
                    // ".duration_ms" appended.
                    record(TelemetrySeriesKey(event.metric + ".duration_ms", tags), durationMs)
                }
            }
        } catch (t: Throwable) {
            WildLogger.INSTANCE.log(
                "[Analytics] telemetry event failed reason=${t.javaClass.simpleName}",
                LogLevel.DEBUG,
            )
        }
    }

    /**
     * The first call rolls the sampler and caches the result; every later call returns that cached
     * value.
     */
    private fun isSampledInForEvents(): Boolean {
        eventCohort?.let { return it }
        val sampledIn = sampler.isSampledIn(config.eventSamplingRate)
        eventCohort = sampledIn
        return sampledIn
    }

    /**
     * NonCancellable lets a flush that has already cleared the store finish and restore it, even
     * when its caller, such as the timer job cancelled by onBackground, is cancelled.
     */
    internal suspend fun flush(): Boolean = flushLock.withLock { withContext(NonCancellable) { flushLocked() } }

    internal suspend fun persist() { flushLock.withLock { persistLocked() } }

    suspend fun adoptSpooledCounts() { flushLock.withLock { adoptSpooledCountsLocked() } }

    internal suspend fun storeSizeForTest(): Int = storeLock.withLock { seriesCountLocked() }

    /**
     * Removes init series by exact metric name from both maps.
     */
    suspend fun discardInitSeries() {
        storeLock.withLock {
            counts.keys.removeAll { it.metric == "wildlife.ads.sdk.init" }
            histograms.keys.removeAll { it.metric == "wildlife.ads.sdk.init.duration_ms" }
        }
    }

    // ── Internal: series counting ────────────────────────────────────────────

    suspend fun increment(series: TelemetrySeriesKey) = storeLock.withLock {
        // The first write of a window stamps its start time.
        if (windowStartMs == 0L) windowStartMs = clock.nowMs()
        // Once the cap is reached, only new series are refused and existing ones still count; the
        // SERIES_CAP counter itself can exceed the cap, so with a cap of 3 and three series a new
        // key makes a fourth series.
        if (series !in counts && seriesCountLocked() >= config.maxSeriesPerSession) {
            bumpSeriesCapLocked()
            return@withLock
        }
        counts[series] = (counts[series] ?: 0L) + 1L
    }

    /**
     * Builds a single-tag series, passing the value through TelemetryTags.value first.
     */
    suspend fun increment(metric: String, tagName: String, tagValue: String) =
        increment(TelemetrySeriesKey.of(metric, tagName, TelemetryTags.value(tagValue)))

    suspend fun record(series: TelemetrySeriesKey, durationMs: Long) = storeLock.withLock {
        if (windowStartMs == 0L) windowStartMs = clock.nowMs()
        if (series !in histograms && seriesCountLocked() >= config.maxSeriesPerSession) {
            bumpSeriesCapLocked()
            return@withLock
        }
        // New series start from EMPTY, and record returns the updated histogram, which is stored
        // back.
        histograms[series] = (histograms[series] ?: TelemetryHistogram.EMPTY).record(durationMs)
    }

    // ── Internal: flush ──────────────────────────────────────────────────────

    /** Must be called while holding [flushLock]. */
    private suspend fun flushLocked(): Boolean {
        // Returns without touching the store, so the data waits for a later flush.
        val id = identity ?: return false
        if (!config.enabled) return false
        val cfg = config
        val spooler = spoolIfEnabled(cfg)
        // Older spooled data joins memory before the snapshot, so it is sent or restored together
        // with current data.
        adoptSpooledCountsLocked()

        // The snapshot clears the store and returns null when it is empty.
        val snapshot = storeLock.withLock { snapshotLocked() }

        val persisted = withContext(ioDispatcher) { spooler?.read() }
        // A null merge means there is nothing to send, and the flush counts as a success.
        val payload   = TelemetrySnapshot.merge(persisted, snapshot) ?: return true

        // An encoding failure leaves body null, which ends up as a null result and restores the
        // snapshot below.
        val body = try {
            json.encodeToString(
                OtlpMetricsRequest.serializer(),
                buildRequest(id, payload),
            )
        } catch (t: Throwable) {
            WildLogger.INSTANCE.log(
                "[Analytics] telemetry encode failed reason=${t.javaClass.simpleName}",
                LogLevel.DEBUG,
            )
            null
        }

        val result = if (body != null) withContext(ioDispatcher) {
            transport.postMetrics(cfg.collectorUrl, body)
        } else null

        // Delivered clears the spool, Rejected counts the loss and clears it too, and any other
        // result, including null, falls through to restoring memory.
        when (result) {
            is TelemetryExportResult.Delivered -> {
                withContext(ioDispatcher) { spooler?.clear() }
                WildLogger.INSTANCE.log(
                    "[Analytics] telemetry flushed series=${payload.counts.size + payload.histograms.size}",
                    LogLevel.DEBUG,
                )
                return true
            }
            is TelemetryExportResult.Rejected -> {
                // Do not re-spool a payload that will never be accepted.
                increment("wildlife.ads.sdk.error.dropped", "reason", "FLUSH_FAILED_PERMANENTLY")
                withContext(ioDispatcher) { spooler?.clear() }
                return false
            }
            else -> Unit
        }

        // When only spooled data was sent there is nothing to restore; that data stays on disk
        // because the spool was not cleared.
        if (snapshot == null) return false
        // Adds counts back to anything recorded while the send was in progress.
        storeLock.withLock { restoreLocked(snapshot) }
        return false
    }

    /** Must be called while holding [flushLock]. */
    suspend fun persistLocked() {
        // When there is no spool, or spooling is disabled, nothing is persisted and the data stays
        // in memory.
        val spooler = spoolIfEnabled(config) ?: return
        adoptSpooledCountsLocked()
        // An empty store yields no snapshot, so the spool is left untouched.
        val snapshot = storeLock.withLock { snapshotLocked() } ?: return

        val persisted = withContext(ioDispatcher) { spooler.read() }
        val payload   = TelemetrySnapshot.merge(persisted, snapshot) ?: return

        // The merged payload of old spool content plus the current snapshot is what gets written.
        val written = withContext(ioDispatcher) { spooler.write(payload) }
        if (written) return

        // Spool capacity reached — restore in-memory state so data isn't silently lost.
        storeLock.withLock { restoreLocked(snapshot) }
        // The drop is recorded after the restore, so it becomes part of the data kept in memory.
        increment(
            "wildlife.ads.sdk.error.dropped", "reason",
            "SPOOL_FULL",
        )
    }

    // ── Internal: spool adoption ─────────────────────────────────────────────

    /** Must be called while holding [flushLock]. */
    private suspend fun adoptSpooledCountsLocked() {
        val spooler   = spoolIfEnabled(config) ?: return
        // The flag is set before reading, so a null or empty read is never retried later in this
        // instance.
        if (!spoolAdopted.compareAndSet(false, true)) return
        val persisted = withContext(ioDispatcher) { spooler.read() } ?: return
        // The spool is cleared right after reading, so this data now exists only in memory.
        withContext(ioDispatcher) { spooler.clear() }

        // Age is measured from the end of the spooled window; one that ended 30 hours ago gives
        // 30.0, which is dropped when spoolMaxAgeHours is 24.
        val ageHours = (clock.nowMs() - persisted.windowEndMs).toDouble() / 3_600_000.0
        if (ageHours > config.spoolMaxAgeHours) {
            // Count the expired spooled events as dropped so the loss stays visible.
            val dropped = persisted.counts.values.sum()
            // Only counts add to the dropped total, so counts of 5 and 7 add 12; spooled
            // histograms are discarded without being counted.
            storeLock.withLock {
                if (windowStartMs == 0L) windowStartMs = clock.nowMs()
                val key = TelemetrySeriesKey.of("wildlife.ads.sdk.error.dropped", "reason",
                    TelemetryTags.value("SPOOL_EXPIRED"))
                counts[key] = (counts[key] ?: 0L) + dropped
            }
            return
        }
        // Data within the age limit is merged into memory like a restored snapshot.
        storeLock.withLock { restoreLocked(persisted) }
    }

    /**
     * Takes the config as a parameter so callers check the copy they already took.
     */
    private fun spoolIfEnabled(config: TelemetryConfig): TelemetrySpool? {
        val spool = this.spool
        return if (spool != null && config.spoolEnabled) spool else null
    }

    // ── Internal: store helpers (call only while holding storeLock) ──────────

    private fun snapshotLocked(): TelemetrySnapshot? {
        // On an empty store windowStartMs is left unchanged and nothing is cleared.
        if (counts.isEmpty() && histograms.isEmpty()) return null
        // Falls back to now when no write stamped a start, which gives a zero-length window.
        val start = if (windowStartMs != 0L) windowStartMs else clock.nowMs()
        val snapshot = TelemetrySnapshot(
            windowStartMs = start,
            windowEndMs   = clock.nowMs(),
            counts        = counts.mapKeys { TelemetrySnapshot.encodeKey(it.key) },
            histograms    = histograms.mapKeys { TelemetrySnapshot.encodeKey(it.key) },
        )
        // Clearing right after copying hands ownership of the data to the caller, and resetting
        // the window lets the next write stamp a fresh start.
        counts.clear(); histograms.clear(); windowStartMs = 0L
        return snapshot
    }

    /** Must be called while holding [storeLock]. */
    private fun seriesCountLocked(): Int = counts.size + histograms.size

    /** Must be called while holding [storeLock]. */
    private fun restoreLocked(snapshot: TelemetrySnapshot) {
        // Keys that fail to decode are skipped, and values are added to any count already present.
        snapshot.counts.forEach { (key, value) ->
            val decoded = TelemetrySnapshot.decodeKey(key) ?: return@forEach
            counts[decoded] = (counts[decoded] ?: 0L) + value
        }
        snapshot.histograms.forEach { (key, histogram) ->
            val decoded = TelemetrySnapshot.decodeKey(key) ?: return@forEach
            // Histograms for the same series are combined with plus, not replaced.
            histograms[decoded] = histograms[decoded]?.plus(histogram) ?: histogram
        }
        // Keeps the earliest start, so a memory start of 2000 and a snapshot start of 1000 give
        // 1000.
        windowStartMs = if (windowStartMs == 0L) snapshot.windowStartMs
                        else minOf(windowStartMs, snapshot.windowStartMs)
    }

    /** Must be called while holding [storeLock]. */
    private fun bumpSeriesCapLocked() {
        // Written straight to the map, bypassing the cap check that led here.
        val dropKey = TelemetrySeriesKey.of(
            "wildlife.ads.sdk.error.dropped", "reason",
            TelemetryTags.value("SERIES_CAP"),
        )
        counts[dropKey] = (counts[dropKey] ?: 0L) + 1L
    }

    // ── Internal: payload building ───────────────────────────────────────────

    private fun buildRequest(identity: TelemetryIdentity, snapshot: TelemetrySnapshot): OtlpMetricsRequest {
        // Converts milliseconds to nanoseconds as decimal strings, so 1500 ms becomes
        // "1500000000".
        val startNano = (snapshot.windowStartMs * 1_000_000).toString()
        val endNano   = (snapshot.windowEndMs   * 1_000_000).toString()
        // These identity attributes are appended to every data point after its series tags, in
        // addition to the resource attributes below.
        val resAttrs = listOf(
            OtlpAttribute("game_id",         OtlpAnyValue(identity.gameId)),
            OtlpAttribute("sdk_environment", OtlpAnyValue(identity.sdkEnvironment)),
            OtlpAttribute("platform",        OtlpAnyValue(identity.platform)),
            OtlpAttribute("sdk_version",     OtlpAnyValue(identity.sdkVersion)),
        )

        // Keys that cannot be decoded are dropped from the export without any count of the loss.
        val decodedCounts = snapshot.counts.mapNotNull { (enc, v) ->
            TelemetrySnapshot.decodeKey(enc)?.let { it to v }
        }
        // Grouping by metric name gives one OTLP metric per name, with one data point per tag set.
        val countsByMetric = decodedCounts
            .groupBy { it.first.metric }
            .mapValues { (_, entries) ->
                entries.map { (series, value) ->
                    OtlpNumberDataPoint(
                        series.tags.map { OtlpAttribute(it.key, OtlpAnyValue(it.value)) } + resAttrs,
                        startNano,
                        endNano,
                        value.toString(),
                    )
                }
            }

        val decodedHists = snapshot.histograms.mapNotNull { (enc, h) ->
            TelemetrySnapshot.decodeKey(enc)?.let { it to h }
        }
        // Each histogram point carries count, sum, bucket counts and the fixed explicit bounds
        // from BOUNDS_MS.
        val histsByMetric = decodedHists
            .groupBy { it.first.metric }
            .mapValues { (_, entries) ->
                entries.map { (series, h) ->
                    OtlpHistogramDataPoint(
                        series.tags.map { OtlpAttribute(it.key, OtlpAnyValue(it.value)) } + resAttrs,
                        startNano,
                        endNano,
                        h.count.toString(),
                        h.sum.toDouble(),
                        h.buckets.map { it.toString() },
                        TelemetryHistogram.BOUNDS_MS.map { it.toDouble() },
                    )
                }
            }

        // Histogram metrics come first with unit ms, followed by sum metrics, which carry no unit.
        val allMetrics = (
            histsByMetric.map { (metric, points) ->
                OtlpMetric(name = metric, unit = "ms", histogram = OtlpHistogram(points))
            } +
            countsByMetric.map { (metric, points) ->
                OtlpMetric(name = metric, sum = OtlpSum(points))
            }
        )

        // Everything is sent under one resource and one scope.
        return OtlpMetricsRequest(
            resourceMetrics = listOf(
                OtlpResourceMetrics(
                    resource     = OtlpResource(identity.resourceAttributes()),
                    scopeMetrics = listOf(OtlpScopeMetrics(metrics = allMetrics)),
                )
            )
        )
    }
}

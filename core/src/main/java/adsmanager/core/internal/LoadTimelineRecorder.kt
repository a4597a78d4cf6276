package adsmanager.core.internal

import adsmanager.core.api.AdType
import adsmanager.core.api.LogLevel
import adsmanager.core.utils.WildLogger
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Ring buffer of recent load-pipeline transitions with ms offsets from the first event.
 * Feed it [onLoadEvent]; read the tail via [snapshot] for diagnostic reporting.
 * Capacity-bounded so a long session can't grow it.
 */
class LoadTimelineRecorder(private val capacity: Int = 500) : LoadEventListener {

    data class Entry(
        val elapsedMs: Long,
        val adType: AdType,
        val adUnitId: String,
        val transition: String,
        val detail: String
    )

    private val buffer = ConcurrentLinkedDeque<Entry>()
    private val size = AtomicInteger(0)
    private val startMs = AtomicLong(0L)

    override fun onLoadEvent(event: LoadEvent) {
        /**
         * Only the first event after construction or clear() sets the origin, so that event gets
         * an offset near 0.
         */
        startMs.compareAndSet(0L, System.currentTimeMillis())
        val entry = Entry(
            elapsedMs = System.currentTimeMillis() - startMs.get(), adType = event.adType,
            adUnitId = event.adUnitId, transition = event.transition, detail = event.detail
        )
        buffer.addLast(entry)
        // Each pass undoes the increment made by the loop check.
        while (size.incrementAndGet() > capacity) {
            // Decrement only when an entry was actually removed, since a concurrent poll or clear
            // can leave the deque empty. With capacity 500, the 501st add sees 501, drops the
            // oldest and ends at 500.
            if (buffer.pollFirst() != null) size.decrementAndGet()
            size.decrementAndGet()
        }
        /**
         * The guard skips building the message when debug logging is off.
         */
        if (WildLogger.INSTANCE.isLoggable(LogLevel.DEBUG)) {
            WildLogger.INSTANCE.log(
                "[Load] ${event.transition} ad_type=${event.adType} ad_unit=${event.adUnitId}" +
                    (if (event.detail.isEmpty()) "" else " ${event.detail}"), LogLevel.DEBUG
            )
        }
    }

    /** Oldest-first copy of the recorded transitions. */
    fun snapshot(): List<Entry> = buffer.toList()

    /** Clears the record and resets the time origin. */
    fun clear() {
        buffer.clear()
        size.set(0)
        startMs.set(0L)
    }
}

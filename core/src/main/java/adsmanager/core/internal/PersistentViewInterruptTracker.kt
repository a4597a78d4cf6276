/*
 * Keeps one view record in a persistent store so that a view left open can be picked up later.
 * onViewStart saves the record and marks it as opened here. The background and foreground calls
 * update its signal, and onViewEnded clears it. drainPending hands out and clears a record only
 * when this instance has not opened one.
 */
package adsmanager.core.internal

/** Single-slot tracker persisted via an [InterruptedViewStore]; [clock] supplies the timestamps. */
internal class PersistentViewInterruptTracker(
    private val store: InterruptedViewStore,
    private val clock: Clock = SystemClock
) : ViewInterruptTracker {

    override fun onViewStart(attributes: Map<String, String>, timestamp: String): Boolean {
        // True means a view started here was replaced without onViewEnded being called.
        val wasUnconfirmed = openedHere && store.load() != null
        store.save(
            InterruptedView(
                viewParams = attributes,
                runtimeId = timestamp,
                viewStartMs = clock.nowMs()
            )
        )
        openedHere = true
        return wasUnconfirmed
    }

    override fun drainPending(): InterruptedView? {
        // Any stored record belongs to this instance's open view, so it is not drained.
        if (openedHere) return null
        val crashed = store.load() ?: return null
        store.clear()
        return crashed
    }

    override fun onBackground() {
        val active = store.load() ?: return
        store.save(active.copy(signal = "BACKGROUNDED", leftForegroundMs = clock.nowMs()))
    }

    override fun onForeground(viewStillDetected: Boolean): Boolean {
        val active = store.load() ?: return false
        return if (viewStillDetected) {
            store.save(active.copy(signal = "FOREGROUND", leftForegroundMs = null))
            false
        } else {
            // The view was lost while the app was in the background, so the record is cleared and
            // true is returned.
            onViewEnded()
            true
        }
    }

    override fun onViewEnded() {
        if (store.load() == null) return
        store.clear()
        // Reset so that drainPending can return stored records again.
        openedHere = false
    }

    // Whether a view was started by this instance and not yet ended.
    private var openedHere = false
}

package adsmanager.core.internal

/** Runs actions later; [MainThreadDelayedRunner] runs them on the main thread. */
interface DelayedRunner {
    fun post(action: () -> Unit) {
        schedule(0L, action)
    }

    fun schedule(delayMs: Long, action: () -> Unit): DelayedHandle
}

/** A scheduled action that can still be cancelled. */
fun interface DelayedHandle {
    fun cancel()
}

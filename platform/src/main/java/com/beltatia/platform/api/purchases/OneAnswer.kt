package com.beltatia.platform.api.purchases

import kotlinx.coroutines.CancellableContinuation
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume

/**
 * Guarantees the caller is answered exactly once; later answers are ignored.
 *
 * [T] is the answer type. [continuation] is what carries the answer back to the waiting caller.
 */
internal class OneAnswer<T>(private val continuation: CancellableContinuation<T>) {

    private val answered = AtomicBoolean(false)

    /**
     * Gives the answer to the waiting caller - but only the first time it is called.
     *
     * [value] is the answer.
     * [onUndelivered], when given, is called with [value] if the answer cannot be delivered.
     */
    fun resume(value: T, onUndelivered: ((T) -> Unit)? = null) {
        // The atomic swap lets only the first caller through, even when several threads answer at
        // once; later calls return without touching the continuation.
        if (!answered.compareAndSet(false, true)) return
        if (onUndelivered == null) {
            continuation.resume(value)
        } else {
            continuation.resume(value) { onUndelivered(value) }
        }
    }
}

@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package dorsavan.ads

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

public class SuspendingEmitter<T, R>(
    private val transform: suspend FlowCollector<R>.(value: T) -> Boolean,
    private val downstream: FlowCollector<R>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Stops the upstream collection as soon as the transform returns false.
        if (!transform(downstream, value)) {
            // Passing this as owner lets the collecting operator tell its own abort from one
            // thrown by another flow.
            throw AbortFlowException(this)
        }
    }
}

/*
 * Collects the wrapped flow through one of three collectors picked by mode: a ChannelCollector, a
 * SafeFlowCollector whose matching abort ends collection without error, or a ReturnFlowCollector.
 */
package dorsavan.ads

class WrappedFlow<T>(
    val flow: Flow<T>,
    val mode: Int
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        when (mode) {
            0 -> {
                val ref = ValueRef()
                val flowCollector = ChannelCollector(
                    ref,
                    collector,
                    1
                )
                flow.collect(flowCollector)
            }
            1 -> {
                // A new object for each collect call gives this collection a distinct identity for
                // the owner check in the catch below.
                val owner = Any()
                val ref = ValueRef()
                try {
                    flow.collect(SafeFlowCollector(ref, collector, owner, 1))
                } catch (exception: AbortFlowException) {
                    // Only an abort raised for this collection ends it quietly
                    if (exception.owner !== owner) throw exception
                }
            }
            else -> {
                // Any mode other than 0 or 1 ends up here.
                flow.collect(ReturnFlowCollector(collector, 1))
            }
        }
    }
}

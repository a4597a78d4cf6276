/*
 * Adapts a suspend block to take an AdRequest: mode 0 returns the block's result with its holder
 * flag set, and any other mode returns the resolved request instead.
 */
package dorsavan.ads

import java.util.concurrent.atomic.AtomicBoolean

class AdLoadSuspendLambda(
    val mode: Int,
    val block: suspend (AdRequest) -> Any?
) : suspend (AdRequest) -> Any? {
    override suspend operator fun invoke(adRequest: AdRequest): Any? {
        return if (mode == 0) {
            // Both casts throw unless the block returns a DefaultAdRequest whose holder value is
            // an AtomicBoolean.
            val result = block(adRequest) as AdRequest
            ((result as DefaultAdRequest).holder.value as AtomicBoolean).set(true)
            result
        } else {
            val next = adRequest.resolve()
            block(next)
            next
        }
    }
}

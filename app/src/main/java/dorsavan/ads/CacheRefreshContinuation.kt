/*
 * Reads the cache snapshot into a DataBox and passes it to each pending callback on the list
 * holder through one StoreUpdater. It then sets the loaded flag and returns the final value with
 * its hash and the cache's current version.
 */
package dorsavan.ads

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CacheRefreshContinuation(
    private val cache: Transform,
    private val entry: ListHolder,
) {
    suspend fun run(): Snapshot {
        val localLock = Mutex()
        val loadedFlag = InitState()
        val dataBox = DataBox()
        val value = cache.readSnapshot(true)

        dataBox.value = value.value

        val holder = StoreUpdater(
            localLock,
            loadedFlag,
            dataBox,
            cache,
        )

        // Pending callbacks run once and are then dropped.
        entry.callbacks?.forEach { it(holder) }
        entry.callbacks = null

        // The flag is set under the same lock that the StoreUpdater was given.
        localLock.withLock {
            loadedFlag.value = true
        }

        val final = dataBox.value
        // A null final value gives a hash of 0.
        val finalHash = final?.hashCode() ?: 0

        return Snapshot(
            final,
            finalHash,
            cache.versionSource().currentVersion(),
        )
    }
}

/*
 * Applies one caller-supplied change to the stored data under the holder's lock, released in
 * finally, and only before initialization finishes.
 */
package dorsavan.ads

internal class StoreUpdater(
    val holder: StoreHolder,
    val initState: StoreInitState,
    val dataBox: DataBox,
    val transform: Transform,
) {
    /**
     * Updates data in synchronized way.
     */
    suspend fun updateData(adDisplayCoroutine: AdDisplayCoroutine): InternalData {
        holder.lock()
        try {
            if (initState.isInitialized) throw IllegalStateException(
                "InitializerApi.updateData should not be called after initialization is complete."
            )
            val current = dataBox.value
            val updated = adDisplayCoroutine.invoke(current)
            // Both steps are skipped when the result equals the current value; applyChange runs
            // first, so if it throws the old value stays stored.
            if (updated != dataBox.value) {
                transform.applyChange(
                    updated = updated,
                    final = false,
                )
                dataBox.value = updated
            }
            return dataBox.value
        } finally {
            holder.unlock(null)
        }
    }
}

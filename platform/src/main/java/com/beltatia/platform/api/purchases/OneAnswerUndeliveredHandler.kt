package com.beltatia.platform.api.purchases

/**
 * Hands [value] to [onUndelivered] when invoked; the throwable it is invoked with is not used.
 */
internal class OneAnswerUndeliveredHandler<T>(
    private val onUndelivered: (T) -> Unit,
    private val value: T,
) : (Throwable) -> Unit {
    /**
     * Every cause yields the same stored value, so each handler carries exactly one.
     */
    override fun invoke(e: Throwable): Unit = onUndelivered(value)
}

package adsmanager.core.internal

/** Source of the current time in milliseconds; tests hand in their own. */
fun interface Clock {
    fun nowMs(): Long
}

/** The wall clock. */
object SystemClock : Clock {
    override fun nowMs(): Long = System.currentTimeMillis()
}

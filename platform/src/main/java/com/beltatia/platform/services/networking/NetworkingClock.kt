package com.beltatia.platform.services.networking

/** The clock that measures request durations, in milliseconds. */
interface NetworkingClock {
    fun nowMilliseconds(): Double
}

/** The monotonic clock of the JVM, so durations are not affected by wall-clock changes. */
class SystemNetworkingClock : NetworkingClock {
    override fun nowMilliseconds(): Double = System.nanoTime() / 1_000_000.0
}

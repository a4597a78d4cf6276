package adsmanager.core.internal

/**
 * The [ViewInterruptCause] of a view interrupt together with the
 * [ViewInterruptSignal] to act on.
 */
data class ViewInterruptVerdict(
    val cause: ViewInterruptCause,
    val signal: ViewInterruptSignal
)

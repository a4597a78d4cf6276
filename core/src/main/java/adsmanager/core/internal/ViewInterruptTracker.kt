package adsmanager.core.internal

/** Tracks the ad view that is open, so that a view cut short by a kill is reported on the next start. */
interface ViewInterruptTracker {
    /** Records a view that opens; true when an earlier view of this run was never ended. */
    fun onViewStart(attributes: Map<String, String>, timestamp: String): Boolean

    fun onViewEnded()

    /** True when the view was no longer there on return and was ended. */
    fun onForeground(viewStillDetected: Boolean): Boolean

    fun onBackground()

    /** The view a previous run left open, handed out once. */
    fun drainPending(): InterruptedView?
}

/** What cut a view short: the app was killed in the foreground or while in the background. */
enum class ViewInterruptCause { FOREGROUND, BACKGROUNDED }

/** How sure the verdict is that the view was interrupted. */
enum class ViewInterruptSignal { CONFIRMED, SUSPECTED }

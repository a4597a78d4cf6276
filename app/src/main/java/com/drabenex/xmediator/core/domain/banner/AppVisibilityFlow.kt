/*
 * Turns a lifecycle owner's pause and resume events into a cold stream of foreground and
 * background values. An observer is registered when collection starts, the current state is
 * emitted first, and the observer is removed when the collector cancels.
 */
package com.drabenex.xmediator.core.domain.banner

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.weldedor.android.xmediator.core.internal.AppVisibility
import com.weldedor.android.xmediator.core.internal.VisibilityState
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Creates a [Flow] that emits [AppVisibility] when an app is put to the background or resumed.
 */
internal fun appVisibilityFlow(
    owner: LifecycleOwner,
    visibilityState: VisibilityState
): Flow<AppVisibility> = callbackFlow {
    val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        @Suppress("unused")
        fun onPause() {
            trySendBlocking(AppVisibility.Background)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        @Suppress("unused")
        fun onResume() {
            trySendBlocking(AppVisibility.Foreground)
        }
    }

    owner.lifecycle.addObserver(lifecycleObserver)
    // The state is read after the observer is registered, so a collector gets a value at once; any
    // state below RESUMED, such as STARTED, counts as Background.
    val initialLifecycleState = when {
        owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) -> AppVisibility.Foreground
        else -> AppVisibility.Background
    }
    trySendBlocking(initialLifecycleState)

    // Keeps the flow open until cancellation, then detaches the observer so the lifecycle no
    // longer holds it.
    awaitClose {
        owner.lifecycle.removeObserver(lifecycleObserver)
    }
}

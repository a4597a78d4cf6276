/*
 * Plain holder of touch state: a deque of pending MotionEvents, a GestureTracker and the latest
 * event.
 */
package dorsavan.ads;

import android.view.MotionEvent;

import java.util.ArrayDeque;

public final class TouchEventQueue {
    public final ArrayDeque<MotionEvent> pendingEvents = new ArrayDeque<>();
    public GestureTracker gestureTracker = new GestureTracker();
    public MotionEvent lastEvent;
}

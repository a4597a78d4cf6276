/*
 * Delivers published events to listeners, each on the executor it subscribed with, all under the
 * key EventType.class. While pendingEvents is non-null, as the constructor leaves it, publish only
 * appends to that deque; otherwise each event is posted at once to every subscriber's executor.
 */
package dorsavan.ads;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public final class EventPublisher implements Publisher, Subscriber {
    public final HashMap subscribers;
    public ArrayDeque pendingEvents;
    public final DefaultDispatcher dispatcher;

    @Override
    public final void publish(PublishedEvent event) {
        event.getClass();
        synchronized (this) {
            ArrayDeque pending = this.pendingEvents;
            if (pending != null) {
                pending.add(event);
                return;
            }
        }
        Set set;
        synchronized (this) {
            Map map = (Map) subscribers.get(EventType.class);
            set = map == null ? Collections.EMPTY_SET : map.entrySet();
        }
        // The entry set is a ConcurrentHashMap view read outside the lock, so a listener
        // subscribed during delivery may or may not get this event.
        for (Map.Entry entry : (Set<Map.Entry>) set) {
            ((Executor) entry.getValue()).execute(new TaskRunner2(4, entry, event));
        }
    }

    public final void subscribe(Executor executor, EventListener listener) {
        synchronized (this) {
            executor.getClass();
            // The inner map is keyed by listener, so subscribing the same listener again replaces
            // its executor rather than adding a second delivery.
            if (!subscribers.containsKey(EventType.class)) {
                subscribers.put(EventType.class, new ConcurrentHashMap());
            }
            ((ConcurrentHashMap) subscribers.get(EventType.class)).put(listener, executor);
        }
    }

    public EventPublisher() {
        DefaultDispatcher d = DefaultDispatcher.INSTANCE;
        subscribers = new HashMap();
        pendingEvents = new ArrayDeque();
        dispatcher = d;
    }
}

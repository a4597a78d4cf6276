package com.beltatia.platform.services.analytics;

import com.beltatia.platform.api.analytics.AnalyticsEventListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * The lock-guarded set of [AnalyticsEventListener]s.
 *
 * <p>The registry hands out an immutable [snapshot] that can be delivered to without holding the lock.
 */
public final class AnalyticsListenerRegistry {

    private final List<AnalyticsEventListener> entries = new ArrayList();

    /**
     * Registers [listener]. A listener is registered at most once; registering it again is a no-op.
     *
     * @param listener The listener to register.
     */
    public final synchronized void register(AnalyticsEventListener listener) {
        // Duplicates are found by identity (==), not equals(), so two distinct but equal listeners
        // are both kept.
        boolean alreadyRegistered;
        listener.getClass();
        Iterable registered = (Iterable) this.entries;
        // An empty list skips the scan and goes straight to adding.
        if (!(registered instanceof Collection) || !((Collection) registered).isEmpty()) {
            Iterator it = registered.iterator();
            while (true) {
                if (!it.hasNext()) {
                    alreadyRegistered = false;
                    break;
                }
                Object element = it.next();
                if (((AnalyticsEventListener) element) == listener) {
                    alreadyRegistered = true;
                    break;
                }
            }
        } else {
            alreadyRegistered = false;
        }
        if (alreadyRegistered) {
            return;
        }
        // Appending keeps listeners in registration order, which the snapshot preserves.
        this.entries.add(listener);
    }

    /** Returns a point-in-time copy of the registered listeners, safe to deliver to without the registry lock. */
    public final synchronized List<AnalyticsEventListener> snapshot() {
        // The copy is taken under the lock; later register or unregister calls do not change a
        // snapshot already handed out.
        return CollectionsKt.toList((Iterable) this.entries);
    }

    /**
     * Unregisters [listener]. Unregistering a listener that was never (or no longer) registered is a no-op.
     *
     * @param listener The listener to unregister.
     */
    public final synchronized void unregister(AnalyticsEventListener listener) {
        listener.getClass();
        // Matching is by identity, the same rule register uses.
        CollectionsKt.removeAll(this.entries, new ListenerMatcher(listener));
    }

    /** The number of registered listeners. */
    public final synchronized int getCount() {
        // The count can be stale as soon as the lock is released.
        return this.entries.size();
    }
}

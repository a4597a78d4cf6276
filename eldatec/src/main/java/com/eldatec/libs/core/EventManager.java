/*
 * Delivers event objects to registered listeners on the Android main thread, whatever thread fire
 * is called from. register and unregister edit a LinkedHashSet under the object's monitor, and
 * each posted delivery copies that set under the same lock. Listeners can therefore be added or
 * removed, even from inside a callback, without disturbing a delivery in progress. Listeners run
 * in registration order until one returns true.
 */
package com.eldatec.libs.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class EventManager {

    /**
     * Shared instance for app-wide use; the public constructor still allows separate managers with
     * their own listeners.
     */
    private static final EventManager instance = new EventManager();

    public static EventManager get() {
        return instance;
    }

    private final Set<EventListener> listeners = new LinkedHashSet<>();
    private final Handler mainThreadHandler;

    public EventManager() {
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Fires off an event to the main thread. This method can be called from any thread.
     * Will also inform all listeners, but will terminate if one of the listeners consumes
     * the event.
     * @param event The event to fire off.
     */
    public void fire(final Object event) {
        Logger.log(this, "Firing event: %s", event);
        // A null event is still logged before it is dropped.
        if(event == null) return;
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                List<EventListener> listenersCopy;
                synchronized (EventManager.this) {
                    listenersCopy = new ArrayList<>(listeners);
                }
                // A listener that throws is logged and skipped, and the remaining listeners still
                // receive the event.
                for(EventListener listener: listenersCopy) {
                    try {
                        if (listener.onEventReceived(event)) {
                            Logger.log(this, "Event listener %s consumed event %s", listener, event);
                            break;
                        }
                    } catch(Exception e) {
                        Logger.warn(this, "Event listener threw exception", e);
                    }
                }
            }
        });
    }

    public synchronized void register(EventListener listener) {
        // Nulls are ignored, and adding an equal listener again keeps its original place in the
        // order.
        if(listener != null) listeners.add(listener);
    }

    public synchronized void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    public synchronized void unregister(Class<?> listenerClass) {
        Iterator<EventListener> iterator = listeners.iterator();
        while(iterator.hasNext()) {
            EventListener listener = iterator.next();
            // Matches the exact runtime class only, so instances of subclasses stay registered.
            if(listenerClass.equals(listener.getClass())) iterator.remove();
        }
    }
}

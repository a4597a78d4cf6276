/*
 * Keeps one value per key object, holding keys only through weak references so the store does not
 * keep them alive; keys match by identity. forEach, remove and set prune entries whose key was
 * collected, while getCount just skips them. List access is synchronized on the store, and forEach
 * copies live pairs under the lock, then calls the action after releasing it.
 */
package com.beltatia.platform.utilities.event;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;

public final class WeakKeyedStore<Value> {
    private final List<Entry<Value>> entries = new ArrayList<>();

    public final synchronized void clear() {
        this.entries.clear();
    }

    /**
     * Each action call gets a strong reference to the key, so the key cannot be collected
     * mid-delivery; changes made during delivery affect only later calls.
     */
    public final void forEach(Function2 action) {
        List<Pair> deliveries;
        synchronized (this) {
            List<Entry<Value>> list = this.entries;
            // Drop entries whose subscriber has been garbage collected.
            CollectionsKt.retainAll(list, (it) -> {
                Object obj = ((Entry) it).getKey().get();
                return Boolean.valueOf(obj != null);
            });
            ArrayList<Pair> arrayList = new ArrayList<>();
            // A key may be collected between the prune and this read, so it is checked again.
            for (Entry<Value> entry : this.entries) {
                Pair subscription;
                Object obj = entry.getKey().get();
                if (obj != null) {
                    Object value = entry.getValue();
                    subscription = new Pair(obj, value);
                } else {
                    subscription = null;
                }
                if (subscription != null) {
                    arrayList.add(subscription);
                }
            }
            deliveries = arrayList;
        }
        // Handlers run outside the lock so they may modify the store.
        Iterator iterator = deliveries.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            Pair subscription = (Pair) next;
            Object subscriber = subscription.getFirst();
            Object value = subscription.getSecond();
            action.invoke(subscriber, value);
        }
    }

    public final synchronized int getCount() {
        List<Entry<Value>> list = this.entries;
        int count = 0;
        // Counts only keys still reachable; collected entries stay in the list.
        if (!(list instanceof Collection) || !list.isEmpty()) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                if (((Entry) it.next()).getKey().get() != null && ++count < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
        }
        return count;
    }

    /**
     * Removes the entry whose key is this exact object, plus any collected ones; an unknown key
     * leaves live entries untouched.
     */
    public final synchronized void remove(Object key) {
        CollectionsKt.removeAll(this.entries, (it) -> {
            Object current = ((Entry) it).getKey().get();
            return Boolean.valueOf(current == null || current == key);
        });
    }

    public final synchronized void set(Object key, Value value) {
        // Replace any earlier entry for this key and drop collected ones.
        CollectionsKt.removeAll(this.entries, (it) -> {
            Object current = ((Entry) it).getKey().get();
            return Boolean.valueOf(current == null || current == key);
        });
        // Appending means a key that is set again moves to the end of delivery order.
        this.entries.add(new Entry<>(new WeakReference<>(key), value));
    }

    /**
     * Pairs a weakly held key with a strongly held value; a value that refers back to its key
     * would keep the key alive.
     */
    public static final class Entry<V> {
        private final WeakReference<Object> key;
        private final V value;

        public Entry(WeakReference<Object> key, V value) {
            this.key = key;
            this.value = value;
        }

        public final WeakReference<Object> getKey() {
            return this.key;
        }

        public final V getValue() {
            return this.value;
        }
    }
}

/*
 * Keeps each subscriber's handler in a WeakKeyedStore, keyed by the subscriber object and wrapped
 * in a SubscriptionEntry. After storing, it calls the optional onSubscribed hook with the
 * subscriber and that entry. unsubscribe removes the subscriber's key from the store.
 */
package com.beltatia.platform.api;

import com.beltatia.platform.utilities.event.WeakKeyedStore;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function2;

public final class Event<Payload> {
  private final WeakKeyedStore<Function2> store;

  private final Function2 onSubscribed;

  /**
   * Constructs an Event.
   *
   * @param store Backing {@link WeakKeyedStore} of subscribers.
   * @param onSubscribed Optional callback invoked after each {@link #subscribe}.
   */
  public Event(WeakKeyedStore<Function2> store, Function2 onSubscribed) {
    this.store = store;
    this.onSubscribed = onSubscribed;
  }

  public Event(WeakKeyedStore store, Function2 onSubscribed, int mask, DefaultConstructorMarker marker) {
    // Bit 2 of mask marks onSubscribed as omitted, so it becomes null and no hook runs.
    this(store, (mask & 2) != 0 ? null : onSubscribed);
  }

  public final <Subscriber> void subscribe(Subscriber subscriber, Function2 handler) {

    // getClass() throws NullPointerException for a null subscriber or handler before anything is
    // stored.
    subscriber.getClass();

    handler.getClass();

    SubscriptionEntry entry = new SubscriptionEntry(handler);

    this.store.set(subscriber, entry);

    Function2 onSubscribed = this.onSubscribed;
    // Runs only after store.set, so the hook receives the same entry that is held in the store.
    if (onSubscribed != null) onSubscribed.invoke(subscriber, entry);

  }

  public final void unsubscribe(Object subscriber) {
    subscriber.getClass();
    this.store.remove(subscriber);
  }

}

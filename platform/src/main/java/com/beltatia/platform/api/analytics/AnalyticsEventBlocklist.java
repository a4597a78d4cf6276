/*
 * Holds a set of blocked analytics event ids in a concurrent key set, seeded from a copy of the
 * initial collection. Empty ids are never added and are never reported as blocked. Reads return a
 * copy of the set.
 */
package com.beltatia.platform.api.analytics;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AnalyticsEventBlocklist {
  private final Set ids;

  public AnalyticsEventBlocklist(Collection initialIds) {

    initialIds.getClass();
    ConcurrentHashMap.KeySetView newKeySet = ConcurrentHashMap.newKeySet();
    newKeySet.addAll(initialIds);
    this.ids = newKeySet;

  }

  public AnalyticsEventBlocklist(Collection collection, int mask, DefaultConstructorMarker marker) {
    // Bit 1 of mask replaces the collection with an empty list; the no-argument constructor passes
    // mask 1.
    this((mask & 1) != 0 ? CollectionsKt.emptyList() : collection);
  }

  public AnalyticsEventBlocklist() {
    this(null, 1, null);
  }

  public final void addBlockedEventId(String eventId) {
    eventId.getClass();
    // Empty ids are ignored, which matches isBlocked returning false for "".
    if (eventId.length() == 0) return;

    this.ids.add(eventId);
  }

  public final Set getBlockedEventIds() {
    // Returns a new Set, so callers cannot change the blocklist through it.
    return CollectionsKt.toSet(this.ids);
  }

  public final boolean isBlocked(String eventId) {
    eventId.getClass();
    if (eventId.length() == 0) return false;

    return this.ids.contains(eventId);
  }

}

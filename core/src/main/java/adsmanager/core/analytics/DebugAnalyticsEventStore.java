/*
 * Keeps a process-wide, capped log of debug analytics events, stored oldest first and read back
 * newest first. Every method that touches the list is synchronized on the one shared store, which
 * is reached through getShared or Companion.getShared.
 */
package adsmanager.core.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DebugAnalyticsEventStore {
  public static final Companion Companion = new Companion();

  private static final DebugAnalyticsEventStore shared = new DebugAnalyticsEventStore();

  private final List<DebugAnalyticsEvent> events = new ArrayList<>();

  private final int maxEvents;

  private DebugAnalyticsEventStore() {
    // Cap of 1000: the 1001st addEvent evicts the earliest event, which leaves 1000.
    maxEvents = 1000;
  }

  public static final DebugAnalyticsEventStore getShared() {
    return Companion.getShared();
  }

  public final synchronized void addEvent(DebugAnalyticsEvent event) {
    events.add(event);
    // Drop the oldest event once the store is over capacity
    if (events.size() > maxEvents) {
      events.remove(0);
    }
  }

  public final synchronized void clearEvents() {
    events.clear();
  }

  // Returns a copy with the newest event first
  public final synchronized List<DebugAnalyticsEvent> getEvents() {
    if (events.size() <= 1) {
      return Collections.unmodifiableList(new ArrayList<>(events));
    }
    // Reversing a copy leaves the stored list oldest first, which addEvent relies on when it
    // evicts index 0.
    List<DebugAnalyticsEvent> reversed = new ArrayList<>(events);
    Collections.reverse(reversed);
    return reversed;
  }

  public static final class Companion {
    private Companion() {
    }

    public final DebugAnalyticsEventStore getShared() {
      return DebugAnalyticsEventStore.shared;
    }
  }
}

/*
 * Resolves the advertising-ID tracking status once on a background executor and reports it to
 * subscribers. Construction starts with status PENDING and the zeroed ID, then submits
 * resolveStatus. The provider's answer sets the ID and a DENIED or GRANTED status, and
 * notifyStatusResolved snapshots the subscribers under lock and calls them after releasing it.
 * Handlers that subscribe after resolution get the stored terminal status replayed through the
 * Event hook. handlersGivenResolution stops a replay from reaching a handler that already received
 * a terminal status.
 */
package com.beltatia.platform.services.trackingtransparency;

import com.beltatia.platform.api.Event;
import com.beltatia.platform.api.trackingtransparency.TrackingTransparency;
import com.beltatia.platform.api.trackingtransparency.TrackingTransparencyOptions;
import com.beltatia.platform.api.trackingtransparency.TrackingTransparencyStatus;
import com.beltatia.platform.utilities.event.WeakKeyedStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function2;
import kotlin.Pair;
import kotlin.text.StringsKt;
import kotlin.Unit;

/**
 * Google Play advertising ID resolver with Wildlife status and resolution events.
 */
public final class TrackingTransparencyImpl implements TrackingTransparency {
  private final AdvertisingIdProvider advertisingIdProvider;
  private final Object lock;
  private final WeakKeyedStore<Function2> subscribers;
  /**
   * Handlers that already received the one `PENDING -> terminal` edge.
   *
   * Entries correspond to `subscribers` keys and are held weakly.
   */
  private final Set<Function2> handlersGivenResolution;

  public TrackingTransparencyImpl(TrackingTransparencyDependencies dependencies,
      TrackingTransparencyOptions options) {
    advertisingIdProvider = dependencies.getAdvertisingIdProvider();
    lock = new Object();
    final WeakKeyedStore<Function2> subscribers = new WeakKeyedStore<>();
    this.subscribers = subscribers;
    // The set is backed by a WeakHashMap, so a handler entry drops out once the handler is
    // otherwise unreachable.
    Set<Function2> s = Collections.newSetFromMap(new WeakHashMap<>());
    handlersGivenResolution = s;
    status = TrackingTransparencyStatus.PENDING;
    advertisementId = TrackingTransparency.Companion.INSTANCE.getZEROED_ADVERTISING_ID();
    // The hook given to Event receives an owner and a listener and forwards them to
    // replayResolvedStatus.
    statusResolvedEvent = new Event<>(subscribers, (owner, listener) -> {
      replayResolvedStatus(owner, (Function2) listener);
      return Unit.INSTANCE;
    });
    // The read is submitted last, after every field is set, because the executor may run it at
    // once on another thread.
    dependencies.getResolveExecutor().execute(() -> resolveStatus());
  }

  public TrackingTransparencyImpl(TrackingTransparencyDependencies dependencies,
      TrackingTransparencyOptions options, int any, DefaultConstructorMarker constructorMarker) {
    // Bit value 2 replaces options with a freshly constructed TrackingTransparencyOptions.
    this(dependencies, (any & 2) != 0
        ? new TrackingTransparencyOptions() : options);
  }

  /**
   * A null argument leaves the status unchanged. Every current subscriber is called, including
   * those already in handlersGivenResolution. Handlers run after the lock is released, so they may
   * call back into this object without blocking other threads on lock.
   */
  private final void notifyStatusResolved(TrackingTransparencyStatus resolvedStatus) {
    TrackingTransparencyStatus status;
    ArrayList<Pair> listenersToNotify;
    synchronized (lock) {
      if (resolvedStatus != null) {
        this.status = resolvedStatus;
      }
      status = getStatus();
      listenersToNotify = new ArrayList<>();
      subscribers.forEach((owner, listener) -> {
        listenersToNotify.add(new Pair(owner, listener));
        return Unit.INSTANCE;
      });
      // Handlers are only remembered once a terminal status has been reached.
      if (status != TrackingTransparencyStatus.PENDING) {
        for (Pair pair : listenersToNotify) {
          handlersGivenResolution.add((Function2) pair.getSecond());
        }
      }
    }
    for (Pair pair : listenersToNotify) {
      Object owner = pair.getFirst();
      ((Function2) pair.getSecond()).invoke(owner, status);
    }
  }

  /**
   * The check and the add happen under lock as one step. A second replay for the same listener, or
   * a replay after notifyStatusResolved recorded it, gets false from add and calls nothing. A
   * PENDING status never calls or records anything.
   */
  private final void replayResolvedStatus(Object owner, Function2 listener) {
    TrackingTransparencyStatus status;
    synchronized (lock) {
      status = getStatus();
      if (status == TrackingTransparencyStatus.PENDING) {
        return;
      }
      if (!handlersGivenResolution.add(listener)) {
        return;
      }
    }
    listener.invoke(owner, status);
  }

  private final void resolveStatus() {
    // Both reads run on the executor thread before any state changes. An ID that is null or empty
    // gives DENIED and leaves the zeroed ID in place. Otherwise, limit tracking true gives DENIED
    // and false gives GRANTED.
    String adIdRead = advertisingIdProvider.readAdvertisingId();
    boolean limitAdTrackingEnabled = advertisingIdProvider.readLimitAdTrackingEnabled();
    if ((adIdRead == null || adIdRead.length() == 0)) {
      notifyStatusResolved(TrackingTransparencyStatus.DENIED);
    } else {
      // The ID is written before notifyStatusResolved publishes the status, so a handler reading
      // getAdvertisementId sees the new value.
      advertisementId = adIdRead;
      TrackingTransparencyStatus resolvedStatus = limitAdTrackingEnabled ? TrackingTransparencyStatus.DENIED : TrackingTransparencyStatus.GRANTED;
      notifyStatusResolved(resolvedStatus);
    }
  }

  /**
   * Volatile, so callers on other threads see the executor thread's write without taking lock.
   */
  private volatile String advertisementId;

  @Override
  public String getAdvertisementId() {
    return advertisementId;
  }

  private volatile TrackingTransparencyStatus status;

  @Override
  public TrackingTransparencyStatus getStatus() {
    return status;
  }

  private final Event<TrackingTransparencyStatus> statusResolvedEvent;

  @Override
  public Event<TrackingTransparencyStatus> getStatusResolvedEvent() {
    return statusResolvedEvent;
  }

  /**
   * Notifies all current subscribers of the current status.
   */
  public final void showPopup() {
    // Passing null keeps the status; while it is still PENDING, handlers receive PENDING and none
    // of them are recorded as resolved.
    notifyStatusResolved(null);
  }
}

/*
 * Wraps a SingularEntryPoint so that global properties set before the SDK starts are kept in a
 * local queue, then passed to start and dropped once start succeeds. The SDK counts as started if
 * this adapter started it or if the shared start gate reports it started. After that point,
 * property calls go straight to the entry point. Property reads, writes and start all run under
 * one lock, so the queue and the started flag change together. Event, revenue and user-id calls
 * are never queued; they go to the entry point whatever the state.
 */
package com.beltatia.platform.services.singular;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SingularSdkAdapter
  implements SingularSdk
{

  /**
   * Gate whose flag also counts as started; this class only reads it and never marks it.
   */
  private final SingularStartGate startGate;

  private final SingularEntryPoint entryPoint;

  private final Object lock;

  /**
   * Set only after entryPoint.start returns true, and read and written only under lock.
   */
  private boolean startedHere;

  // Global properties queued until the SDK has been started.
  private final LinkedHashMap<String, String> propertiesBeforeStart;


  public SingularSdkAdapter(SingularStartGate startGate)
  {
    this(startGate, SingularStaticEntryPoint.INSTANCE);
  }

  /**
   * Kotlin default-arguments constructor: when bit 0 of the mask is set, the shared gate replaces
   * the passed one; the chained constructor then supplies SingularStaticEntryPoint.INSTANCE.
   */
  public SingularSdkAdapter(SingularStartGate startGate, int defaultsMask, DefaultConstructorMarker marker)
  {
    this((defaultsMask & 1) != 0 ? SingularStartGate.Companion.getShared() : startGate);
  }

  public SingularSdkAdapter(SingularStartGate startGate, SingularEntryPoint entryPoint)
  {
    // The getClass calls are null checks that throw NullPointerException on a null argument.
    startGate.getClass();
    entryPoint.getClass();

    this.startGate = startGate;
    this.entryPoint = entryPoint;
    this.lock = new Object();
    this.propertiesBeforeStart = new LinkedHashMap<>();
  }

  /**
   * Callers hold lock, so startedHere cannot change between this check and the queue or
   * entry-point call that follows.
   */
  private final boolean getHasStarted()
  {
    return (this.startedHere || this.startGate.getHasStarted());
  }

  /**
   * Caller must hold lock. Before start, an empty key is rejected. With five keys already queued,
   * a sixth new key returns false, but an existing key can still be replaced when overrideExisting
   * is true. After start, the entry point decides the result.
   */
  private final boolean setGlobalPropertyLocked(String key, String value, boolean overrideExisting)
  {
    if (this.getHasStarted())
      return this.entryPoint.setGlobalProperty(key, value, overrideExisting);

    if (key.length() == 0)
      return false;

    // An existing key keeps its old value unless overrideExisting is true.
    if (this.propertiesBeforeStart.containsKey(key)
        && !overrideExisting)
      return false;

    // At most five properties are queued before start.
    if (!this.propertiesBeforeStart.containsKey(key)
        && this.propertiesBeforeStart.size() >= 5)
      return false;

    this.propertiesBeforeStart.put(key, value);

    return true;
  }

  @Override
  public void clearGlobalProperties()
  {
    synchronized (this.lock)
    {
      if (this.getHasStarted())
        this.entryPoint.clearGlobalProperties();
      else
        this.propertiesBeforeStart.clear();
    }
  }

  @Override
  public void customRevenue(String eventName, String currency, double amount, Map<String, ? extends Object> attributes)
  {
    eventName.getClass();
    currency.getClass();

    this.entryPoint.customRevenue(eventName, currency, amount, attributes);
  }

  @Override
  public void event(String eventName, Map<String, ? extends Object> attributes)
  {
    eventName.getClass();

    this.entryPoint.event(eventName, attributes);
  }

  /**
   * Before start this returns a copy of the queue taken under the lock, so later queue changes do
   * not show through it.
   */
  @Override
  public Map<String, String> globalProperties()
  {
    Map<String, String> properties;
    synchronized (this.lock)
    {
      if (this.getHasStarted())
        properties = this.entryPoint.globalProperties();
      else
        properties = MapsKt.toMap(this.propertiesBeforeStart);
    }

    return properties;
  }

  @Override
  public void setCustomUserId(String customUserId)
  {
    customUserId.getClass();

    this.entryPoint.setCustomUserId(customUserId);
  }

  @Override
  public boolean setGlobalProperty(String key, String value, boolean overrideExisting)
  {
    key.getClass();
    value.getClass();

    boolean result;
    synchronized (this.lock)
    {
      result = this.setGlobalPropertyLocked(key, value, overrideExisting);
    }

    return result;
  }

  /**
   * Passes a copy of the queued properties to the entry point. Only on success is the adapter
   * marked started and the queue emptied. On failure the queue is kept, so a later start call
   * sends the same properties again.
   */
  @Override
  public boolean start(Context context, SingularSdkConfig config)
  {
    context.getClass();
    config.getClass();

    boolean started;
    synchronized (this.lock)
    {
      started = this.entryPoint.start(context, config, MapsKt.toMap(this.propertiesBeforeStart));
      if (started)
      {
        this.startedHere = true;
        this.propertiesBeforeStart.clear();
      }
    }

    return started;
  }

  @Override
  public void unsetCustomUserId()
  {
    this.entryPoint.unsetCustomUserId();
  }

  /**
   * Before start this removes the key from the queue; an absent key changes nothing.
   */
  @Override
  public void unsetGlobalProperty(String key)
  {
    key.getClass();

    synchronized (this.lock)
    {
      if (this.getHasStarted())
        this.entryPoint.unsetGlobalProperty(key);
      else
        this.propertiesBeforeStart.remove(key);
    }
  }
}

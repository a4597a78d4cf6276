/*
 * Holds a process-wide flag and fingerprint recording that the SDK has been started, with one
 * shared instance reached through Companion.getShared. Both fields are volatile, so a write on one
 * thread is visible to reads on any other.
 */
package com.beltatia.platform.services.singular;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SingularStartGate
{

  public static final Companion Companion = new Companion(null);

  private static final SingularStartGate shared = new SingularStartGate();

  private volatile boolean hasStarted;

  private volatile String startedFingerprint;


  public final boolean getHasStarted()
  {
    return hasStarted;
  }

  public final String getStartedFingerprint()
  {
    return startedFingerprint;
  }

  /**
   * The fingerprint is written before the flag. Because both are volatile, a reader that sees
   * hasStarted true also sees this fingerprint.
   */
  public final void markStarted(String startedFingerprint)
  {
    startedFingerprint.getClass();

    this.startedFingerprint = startedFingerprint;
    hasStarted = true;
  }


  public static final class Companion
  {

    private Companion()
    {
    }

    /**
     * Kotlin synthetic constructor that is used to build the static Companion instance.
     */
    public Companion(DefaultConstructorMarker marker)
    {
      this();
    }

    public final SingularStartGate getShared()
    {
      return SingularStartGate.shared;
    }
  }
}

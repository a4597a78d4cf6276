/*
 * Runs telemetry tasks after a delay on one daemon thread named "wlp-telemetry-flush". Tasks run
 * one at a time, in the order they fall due. Each scheduled task comes back as a Work handle that
 * can cancel it. Shutdown stops the executor for every handle it issued.
 */
package com.beltatia.platform.services.telemetry;

import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

public final class ExecutorTelemetryScheduler
  implements TelemetryScheduling
{

  private final ScheduledExecutorService executor;


  public ExecutorTelemetryScheduler()
  {
    // A daemon thread does not keep the JVM alive when only telemetry work is left.
    ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(runnable ->
    {
      Thread thread = new Thread(runnable, "wlp-telemetry-flush");
      thread.setDaemon(true);

      return thread;
    });


    this.executor = scheduledExecutorService;
  }

  @Override
  public TelemetryScheduledWork schedule(int delayMillis, Function0 task)
  {
    task.getClass();

    // The delay is in milliseconds; for example, 5000 runs the task about five seconds later.
    return new ExecutorTelemetryScheduler.Work(Objects.requireNonNull(this.executor.schedule(() ->
    {
      task.invoke();
    }, delayMillis, TimeUnit.MILLISECONDS)));
  }

  @Override
  public void shutdown()
  {
    // shutdownNow drops delayed tasks that have not started and interrupts a task that is running.
    this.executor.shutdownNow();
  }


  public static final class Work
    implements TelemetryScheduledWork
  {

    private final ScheduledFuture<?> future;


    public Work(ScheduledFuture<?> future)
    {
      future.getClass();

      this.future = future;
    }

    @Override
    public void cancel()
    {
      // Passing false lets a task that is already running finish; only a pending run is prevented.
      this.future.cancel(false);
    }
  }
}

/*
 * Thread pool capped at one worker that runs submitted tasks in queue order and wraps Runnable
 * submissions as TrackedFutureTask. Closing shuts it down and waits until termination.
 */
package dorsavan.ads;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SingleThreadExecutor extends ThreadPoolExecutor implements AutoCloseable {
    public final ExecutorHost scheduler;

    /**
     * One core and one maximum thread over an unbounded queue, so extra tasks wait instead of
     * spawning threads; core timeout lets the lone worker exit after one idle minute, and a new
     * one starts on the next submission.
     */
    public SingleThreadExecutor(ExecutorHost host) {
        super(1, 1, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue());
        this.scheduler = host;
        setThreadFactory(new WorkerThreadFactory());
        allowCoreThreadTimeOut(true);
    }

    // Waits for termination; the first interrupt cancels running tasks and is restored afterwards
    @Override
    public final void close() {
        if ((Object) this != ForkJoinPool.commonPool()) {
            boolean terminated = isTerminated();
            if (!terminated) {
                shutdown();
                boolean interrupted = false;
                while (!terminated) {
                    try {
                        terminated = awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException unused) {
                        if (!interrupted) {
                            shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Runnable submissions create their future here, so they get a TrackedFutureTask bound to this
     * executor; Callable submissions do not pass through this override.
     */
    @Override
    public final RunnableFuture newTaskFor(Runnable runnable, Object obj) {
        return new TrackedFutureTask(this, runnable, obj);
    }
}

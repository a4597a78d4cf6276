/*
 * Immutable bundle of three service providers, an executor service and a task scheduler, plus a
 * parallelism count read from a ParallelismSource.
 */
package dorsavan.ads;

import java.util.concurrent.ExecutorService;

public final class ExecutorConfig {
    public final ServiceProvider primaryProvider;
    public final ServiceProvider secondaryProvider;
    public final ServiceProvider tertiaryProvider;
    public final int parallelism;
    public final ExecutorService executor;
    public final TaskScheduler scheduler;

    public ExecutorConfig(
            ServiceProvider primaryProvider,
            ServiceProvider secondaryProvider,
            ServiceProvider tertiaryProvider,
            ParallelismSource parallelismSource,
            ExecutorService executor,
            TaskScheduler scheduler
    ) {
        this.primaryProvider = primaryProvider;
        this.secondaryProvider = secondaryProvider;
        this.tertiaryProvider = tertiaryProvider;
        this.executor = executor;
        this.scheduler = scheduler;
        // Read once in the constructor; later changes reported by the source never reach this
        // final field.
        this.parallelism = parallelismSource.getParallelism();
    }
}

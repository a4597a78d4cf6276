package dorsavan.ads;

public final class ExecutorConfig2 {
    public final int maxSize;
    public final int minSize;
    public final long timeoutNanos;
    public final long keepAliveNanos;
    public final long refillNanos;
    public final long delayNanos;
    public final TimeSource clock;
    public final int flags;
    public final Shard[] shards;
    public final int bufferSize;
    public final ExecutorListener listener;
    public final ExecutorListener handler;
    public final boolean enabled;
    public final int limit;

    public ExecutorConfig2(ExecutorConfigBuilder builder) {
        this.maxSize = builder.maxSize;
        this.minSize = builder.minSize;
        this.timeoutNanos = builder.timeoutNanos;
        this.keepAliveNanos = builder.keepAliveNanos;
        this.refillNanos = builder.refillNanos;
        this.delayNanos = builder.delayNanos;
        TimeSource clock = builder.clock;
        clock.getClass();
        this.clock = clock;
        this.flags = builder.flags;
        this.shards = builder.shards;
        this.bufferSize = builder.bufferSize;
        this.listener = builder.listener;
        this.handler = builder.handler;
        this.enabled = builder.enabled;
        this.limit = builder.limit;
    }
}

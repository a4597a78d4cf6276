/*
 * Keeps the locals of OtlpAdsTelemetry.flushLocked across suspension points so the flush can
 * resume where it stopped. invokeSuspend stores the resume value and re-enters flushLocked with
 * this object.
 */
package dorsavan.ads;

import adsmanager.core.configuration.TelemetryConfig;
import adsmanager.core.telemetry.OtlpAdsTelemetry;
import adsmanager.core.telemetry.TelemetryIdentity;
import adsmanager.core.telemetry.TelemetrySnapshot;
import adsmanager.core.telemetry.TelemetrySpool;

// Suspended state of OtlpAdsTelemetry.flushLocked.
public final class TelemetryFlushContinuation extends Continuation3 {
    public Object flushLock;
    public TelemetryConfig config;
    public TelemetryIdentity identity;
    public StoreHolder sink;
    public TelemetrySpool spool;
    public TelemetrySnapshot previousSnapshot;
    public TelemetrySnapshot latestSnapshot;
    public Object pendingState;
    public Object resumeValue;
    public int suspendState;
    public final OtlpAdsTelemetry telemetry;

    public TelemetryFlushContinuation(OtlpAdsTelemetry telemetry, Continuation2 continuation) {
        super(continuation);
        this.telemetry = telemetry;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resumeValue = result;
        // Setting the sign bit follows the Kotlin coroutine convention for marking a resumed call,
        // which flushLocked uses to tell it apart from a fresh one.
        this.suspendState |= Integer.MIN_VALUE;
        return this.telemetry.flushLocked(this);
    }
}

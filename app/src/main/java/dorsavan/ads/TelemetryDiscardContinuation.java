/*
 * Keeps suspended state for OtlpAdsTelemetry.discardInitSeries. When resumed, it stores the
 * result, sets the top bit of label and calls that method again with itself.
 */
package dorsavan.ads;

import adsmanager.core.telemetry.OtlpAdsTelemetry;

public final class TelemetryDiscardContinuation extends Continuation3 {
    public final OtlpAdsTelemetry telemetry;
    public int label;
    public Object result;
    public InitSeries series;

    public TelemetryDiscardContinuation(OtlpAdsTelemetry otlpAdsTelemetry, Continuation2 continuation2) {
        super(continuation2);
        this.telemetry = otlpAdsTelemetry;
    }

    @Override
    public final Object invokeSuspend(Object result2) {
        this.result = result2;
        this.label |= Integer.MIN_VALUE;
        return telemetry.discardInitSeries(this);
    }
}

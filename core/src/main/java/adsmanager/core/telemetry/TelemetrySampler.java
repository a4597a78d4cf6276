/*
 * Decides sampling from one fixed subject, drawn once from Math.random in [0, 1) by default.
 * isSampledIn(rate) is true when subject < rate, so subject 0.3 passes rate 0.5 but fails rate
 * 0.2.
 */
package adsmanager.core.telemetry;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TelemetrySampler {
    private final double subject;

    public TelemetrySampler() {
        this(0.0D, 1, null);
    }

    public TelemetrySampler(double subject) {
        this.subject = subject;
    }

    public TelemetrySampler(double subject, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? Math.random() : subject);
    }

    public final boolean isSampledIn(double rate) {
        return this.subject < rate;
    }
}

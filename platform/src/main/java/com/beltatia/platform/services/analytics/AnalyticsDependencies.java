/*
 * Bundles the services the analytics code needs: identification, an engine, a failure reporter, an
 * optional session close source, optional telemetry and session telemetry. Callers either pass all
 * six directly or use the Context-based form. That form builds an AnalyticsManagerEngine from the
 * application context, a DebugRethrowingFailureReporter from the debug flag and a session-duration
 * recorder over the telemetry. The mask constructors fill omitted arguments before delegating, so
 * every path ends in the six-argument constructor, and the getters return only what it stored.
 */
package com.beltatia.platform.services.analytics;

import android.content.Context;

import com.beltatia.platform.api.identification.Identification;
import com.beltatia.platform.api.telemetry.Telemetry;

import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AnalyticsDependencies {
    private final AnalyticsEngine engine;

    private final AnalyticsFailureReporting failureReporter;

    private final Identification identification;

    private final AnalyticsSessionCloseSource sessionCloseSource;

    private final AnalyticsSessionTelemetry sessionTelemetry;

    private final Telemetry telemetry;

    public AnalyticsDependencies(Identification identification, AnalyticsEngine engine, AnalyticsFailureReporting failureReporter, AnalyticsSessionCloseSource sessionCloseSource, Telemetry telemetry, AnalyticsSessionTelemetry sessionTelemetry) {
        // sessionCloseSource and telemetry are not checked here and may be null; the other four
        // must not be null.
        Intrinsics.checkNotNullParameter(identification, "");
        Intrinsics.checkNotNullParameter(engine, "");
        Intrinsics.checkNotNullParameter(failureReporter, "");
        Intrinsics.checkNotNullParameter(sessionTelemetry, "");
        this.identification = identification;
        this.engine = engine;
        this.failureReporter = failureReporter;
        this.sessionCloseSource = sessionCloseSource;
        this.telemetry = telemetry;
        this.sessionTelemetry = sessionTelemetry;
    }

    // Kotlin default-arguments constructor: set bits of the mask select the default values
    public AnalyticsDependencies(Identification identification, AnalyticsEngine engine, AnalyticsFailureReporting failureReporter, AnalyticsSessionCloseSource sessionCloseSource, Telemetry telemetry, AnalyticsSessionTelemetry sessionTelemetry, int defaultsMask, DefaultConstructorMarker marker) {
        // Example: mask 0x20 with telemetry T builds TelemetrySessionDurationRecorder(T); mask
        // 0x30 builds it over null, which matches the null then stored for telemetry.
        // Identification and engine have no defaults.
        this(identification, engine,
                (defaultsMask & 4) != 0 ? new DebugRethrowingFailureReporter(false, 1, null) : failureReporter,
                (defaultsMask & 8) != 0 ? null : sessionCloseSource,
                (defaultsMask & 0x10) != 0 ? null : telemetry,
                (defaultsMask & 0x20) != 0 ? new TelemetrySessionDurationRecorder((defaultsMask & 0x10) != 0 ? null : telemetry) : sessionTelemetry);
    }

    /**
     * Convenience constructor. It always passes mask 32, so session telemetry is always a new
     * recorder over the given telemetry. With a legacy manager, the engine sends each event it handles
     * to it instead of the static instance.
     */
    public AnalyticsDependencies(Context context, Identification identification, boolean isDebug, AnalyticsSessionCloseSource sessionCloseSource, Telemetry telemetry, IAnalyticsManager legacyManager) {
        // Both branches build the engine from the application context, and requireNonNull throws
        // if that is null; only the legacy branch adds a supplier that always returns
        // legacyManager. Mask 32 sets only bit 0x20, so telemetry passes through unchanged and
        // session telemetry is built over it.
        this(identification, (legacyManager != null) ? (AnalyticsEngine)new AnalyticsManagerEngine(Objects.<Context>requireNonNull(context.getApplicationContext()), () -> legacyManager) : (AnalyticsEngine)new AnalyticsManagerEngine(Objects.<Context>requireNonNull(context.getApplicationContext())), (AnalyticsFailureReporting)new DebugRethrowingFailureReporter(isDebug), sessionCloseSource, telemetry, (AnalyticsSessionTelemetry)null, 32, (DefaultConstructorMarker)null);
    }

    // Kotlin default-arguments constructor: set bits of the mask select the default values
    public AnalyticsDependencies(Context context, Identification identification, boolean isDebug, AnalyticsSessionCloseSource sessionCloseSource, Telemetry telemetry, IAnalyticsManager legacyManager, int defaultsMask, DefaultConstructorMarker marker) {
        // Example: mask 0x24 gives isDebug false and no legacy manager, so the engine is built
        // without a supplier; context and identification have no defaults.
        this(context, identification,
                (defaultsMask & 4) != 0 ? false : isDebug,
                (defaultsMask & 8) != 0 ? null : sessionCloseSource,
                (defaultsMask & 0x10) != 0 ? null : telemetry,
                (defaultsMask & 0x20) != 0 ? null : legacyManager);
    }

    public final AnalyticsEngine getEngine() {
        return this.engine;
    }

    public final AnalyticsFailureReporting getFailureReporter() {
        return this.failureReporter;
    }

    public final Identification getIdentification() {
        return this.identification;
    }

    public final AnalyticsSessionCloseSource getSessionCloseSource() {
        return this.sessionCloseSource;
    }

    public final AnalyticsSessionTelemetry getSessionTelemetry() {
        return this.sessionTelemetry;
    }

    public final Telemetry getTelemetry() {
        return this.telemetry;
    }
}

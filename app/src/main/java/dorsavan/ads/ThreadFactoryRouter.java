/*
 * A ThreadFactory whose kind picks which component creates each thread, so one class can serve
 * several executors.
 */
package dorsavan.ads;

import adsmanager.core.mediation.aps.ApsBidRunner;

import com.applovin.impl.communicator.MessagingServiceImpl;
import com.beltatia.platform.services.analytics.AnalyticsLifecycleTracker;
import com.beltatia.platform.services.analytics.topaz.LegacyTopazInfoRetriever;
import com.beltatia.platform.services.telemetry.ExecutorTelemetryScheduler;

import java.util.concurrent.ThreadFactory;

public final class ThreadFactoryRouter implements ThreadFactory {
    public final int kind;

    public ThreadFactoryRouter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // Kinds 0 to 4 hand the runnable to another class's static method. Every other kind, not
        // just 5, gets a new Thread named TopazGoogleAdIdRetriever with no further setup here.
        switch (kind) {
            case 0:
                return AnalyticsLifecycleTracker.createExecutorThread(runnable);
            case 1:
                return ApsBidRunner.newStallThread(runnable);
            case 2:
                return ExecutorTelemetryScheduler.newFlushThread(runnable);
            case 3:
                return LegacyTopazInfoRetriever.newRetrieverThread(runnable);
            case 4:
                return MessagingServiceImpl.e(runnable);
            default:
                return new Thread(runnable, "TopazGoogleAdIdRetriever");
        }
    }
}

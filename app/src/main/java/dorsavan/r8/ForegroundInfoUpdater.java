/*
 * Holds what foreground-info updates need: a foreground controller, a background task executor and
 * a work spec store taken from the work database through workDatabase.n(). A static initializer
 * registers a log tag with WorkLog.
 */
package dorsavan.r8;

import androidx.work.impl.WorkDatabase;

public final class ForegroundInfoUpdater {
    public final ForegroundController foregroundController;
    public final BackgroundTaskExecutor taskExecutor;
    public final WorkSpecStore workSpecStore;

    static {
        WorkLog.tagWithPrefix("WMFgUpdater");
    }

    public ForegroundInfoUpdater(WorkDatabase workDatabase, ForegroundController foregroundController, DefaultTaskExecutor taskExecutor) {
        this.foregroundController = foregroundController;
        this.taskExecutor = taskExecutor;
        this.workSpecStore = workDatabase.n();
    }
}

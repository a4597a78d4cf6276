/*
 * A scheduled task that runs a wrapped Runnable, with submission time and blocking mode held by
 * ScheduledTask.
 */
package dorsavan.ads;

public final class RunnableTask extends ScheduledTask {
    public final Runnable task;

    public RunnableTask(Runnable runnable, long time, boolean blocking) {
        super(time, blocking);
        this.task = runnable;
    }

    @Override
    public final void run() {
        this.task.run();
    }

    @Override
    public final String toString() {
        // Produces a string such as Task[Worker@1a2b, 500, Non-blocking]. The parts are the
        // runnable's simple class name, its hex address, the submission time and the blocking
        // mode.
        return BitUtils.appendAndFinish(
                new StringBuilder("Task[")
                        .append(this.task.getClass().getSimpleName())
                        .append('@')
                        .append(DebugStrings.hexAddress(this.task))
                        .append(", ")
                        .append(this.submissionTime)
                        .append(", "),
                this.blocking ? "Blocking" : "Non-blocking",
                ']');
    }
}

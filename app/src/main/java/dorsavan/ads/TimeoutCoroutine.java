/*
 * A coroutine that, when run, cancels itself with a TimeoutFailure naming the timeout in
 * milliseconds.
 */
package dorsavan.ads;

public final class TimeoutCoroutine extends ScopedCoroutine implements Runnable {
    public final long timeMillis;

    public TimeoutCoroutine(long timeMillis, Continuation3 continuation) {
        super(continuation, continuation.getContext());
        this.timeMillis = timeMillis;
    }

    @Override
    public final String nameString() {
        // Appends the timeout to the base name; for example, 250 ms adds (timeMillis=250).
        return super.nameString() + "(timeMillis=" + this.timeMillis + ")";
    }

    @Override
    public final void run() {
        // With timeMillis 250, the failure message is "Timed out waiting for 250", and the failure
        // also carries this coroutine.
        ContinuationUtils.delayFor(this.continuation);
        StringBuilder sb = new StringBuilder("Timed out waiting for ");
        sb.append(this.timeMillis);
        sb.append("");
        cancelWith(new TimeoutFailure(sb.toString(), this));
    }
}

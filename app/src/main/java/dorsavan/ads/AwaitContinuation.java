/*
 * A waiter tied to one JobImpl whose getFailure reports why that job ended.
 */
package dorsavan.ads;

public final class AwaitContinuation extends CoroutineWaiter {
    public final JobImpl job;

    public AwaitContinuation(final Continuation2 delegate, final JobImpl reference) {
        super(1, delegate);
        job = reference;
    }

    @Override
    public final Throwable getFailure(JobImpl parent) {
        // Precedence is a finishing state's root cause, then a CompletedWithError cause, then the
        // parent's cancellationCause; a finishing state with a null root cause falls through.
        final Object state = JobImpl.STATE_FIELD.get(job);
        if (state instanceof FinishingState) {
            final Throwable cause = ((FinishingState) state).rootCause();
            if (cause != null) {
                return cause;
            }
        }
        if (state instanceof CompletedWithError) {
            return ((CompletedWithError) state).cause;
        } else {
            return parent.cancellationCause();
        }
    }

    @Override
    public final String getName() {
        return "AwaitContinuation";
    }
}

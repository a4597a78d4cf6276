/*
 * A continuation whose invokeSuspend passes the result to ContinuationUtils.throwOnFailure, then
 * returns it unchanged.
 */
package dorsavan.ads;

public final class ResultContinuation extends Continuation3 {
    public ResultContinuation(Continuation2 continuation, ExecutionContext context) {
        super(continuation, context);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ContinuationUtils.throwOnFailure(result);
        return result;
    }
}

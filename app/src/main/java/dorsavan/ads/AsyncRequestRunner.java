/*
 * Starts one request on a supplied executor and returns a future at once. The work runs in a
 * RequestRunnable that receives this runner, the call arguments and the completer that finishes
 * the future.
 */
package dorsavan.ads;

import java.util.concurrent.ExecutorService;

public final class AsyncRequestRunner {
    public final ExecutorService executor;
    public final String requestName;
    public final long timeoutMillis;

    public AsyncRequestRunner(ExecutorService executorService, String str, long j) {
        this.executor = executorService;
        this.requestName = str;
        this.timeoutMillis = j;
    }

    public final RequestFuture submit(String str, boolean z, byte[] bArr, String str2) {
        // Completer and future reference each other, so both are linked before the task is queued.
        FutureCompleter completer = new FutureCompleter();
        completer.resolvable = new ResolvableResult();
        RequestFuture requestFuture = new RequestFuture(completer);
        completer.future = requestFuture;
        completer.tag = RequestTask.class;
        try {
            RequestRunnable requestRunnable = new RequestRunnable(this, str, completer, z, str2, bArr);
            this.executor.execute(requestRunnable);
            completer.tag = "";
        } catch (Exception e) {
            requestFuture.delegate.fail(e);
        }
        return requestFuture;
    }
}

/*
 * A settable future that either wraps a task handle (kind 0) or holds a plain value (kind 1). For
 * a value, complete() resolves the future with the held object.
 */
package dorsavan.ads;

public final class CancellableFuture extends ResolvableFuture {
    public final int kind;
    public final Object source;

    /**
     * For a task handle, the handle is cancelled first, then the request goes to the delegate
     * rather than to this future's own state.
     */
    @Override
    public boolean cancel(boolean z) {
        switch (this.kind) {
            case 0:
                ((TaskHandle) this.source).cancel();
                return delegate.cancel(z);
            default:
                return super.cancel(z);
        }
    }

    public void complete() {
        set(this.source);
    }

    public CancellableFuture(TaskHandle taskHandle) {
        this.kind = 0;
        this.source = taskHandle;
    }

    public CancellableFuture(Object obj) {
        this.kind = 1;
        this.source = obj;
    }
}

/*
 * Links an owner, a scope and a pending object, and release tears down whatever pending holds at
 * that moment.
 */
package dorsavan.ads;

public final class JobHandle {
    public final HandleOwner owner;
    public Object pending;
    public final SuspendLambdaBase scope;
    public final ScopeHolder scopeHolder;
    public int state;

    public JobHandle(HandleOwner owner, ScopeHolder scopeHolder, SuspendLambdaBase scope) {
        this.owner = owner;
        this.scopeHolder = scopeHolder;
        this.scope = scope;
        this.state = -1;
    }

    /**
     * An IndexedSlot is cancelled at the index in state, which starts at -1, using the owner's
     * context. A Releasable is disposed, and anything else, including null, is left alone.
     */
    public final void release() {
        Object current = this.pending;
        if (current instanceof IndexedSlot) {
            ((IndexedSlot) current).cancelAt(this.state, this.owner.context);
        } else if (current instanceof Releasable) {
            ((Releasable) current).dispose();
        }
    }
}

/*
 * Keeps suspended state for a collect call on a CollectableFlow and re-enters collect with itself
 * when resumed.
 */
package dorsavan.ads;

public final class FlowCollectContinuation extends Continuation3 {
    public final CollectableFlow flow;
    public ChannelCollector owner;
    public int resultState;
    public Object value;

    public FlowCollectContinuation(CollectableFlow collectableFlow, Continuation2 continuation2) {
        super(continuation2);
        this.flow = collectableFlow;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // The resumed value is stored and the top bit of resultState is set before collect runs
        // again.
        this.resultState |= Integer.MIN_VALUE;
        return flow.collect(null, this);
    }
}

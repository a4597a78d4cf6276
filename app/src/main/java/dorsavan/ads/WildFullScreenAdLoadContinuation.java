/*
 * Continuation object that carries state for WildFullScreenAdAdapter.load$suspendImpl across a
 * suspension for the given adapter.
 */
package dorsavan.ads;

import adsmanager.core.mediation.wildMediation.WildFullScreenAdAdapter;

public final class WildFullScreenAdLoadContinuation extends Continuation3 {
    public final WildFullScreenAdAdapter adapter;
    public WildFullScreenAdAdapter loadedAdapter;
    public Object result;
    public int label;

    public WildFullScreenAdLoadContinuation(WildFullScreenAdAdapter adapter, Continuation2 continuation) {
        super(continuation);
        this.adapter = adapter;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Stores the resumed value and sets label's top bit, then re-enters load$suspendImpl with
        // this same object.
        this.label |= Integer.MIN_VALUE;
        return WildFullScreenAdAdapter.load$suspendImpl(this.adapter, this);
    }
}

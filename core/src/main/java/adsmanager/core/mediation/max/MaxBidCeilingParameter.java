/*
 * Sends an optional bid ceiling through a callback under a fixed key. It remembers whether a value
 * is set, so that a later null clears it exactly once.
 */
package adsmanager.core.mediation.max;

import kotlin.jvm.functions.Function2;

public final class MaxBidCeilingParameter {
    private volatile boolean pushed;

    public final void push(Double d, Function2 function2) {
        function2.getClass();
        // Example: push(1.5) sends "1.5", then push(null) sends null, and a second push(null)
        // sends nothing until a value is pushed again.
        if (d == null && !this.pushed) {
            return;
        }
        this.pushed = d != null;
        function2.invoke("mCv4b", d != null ? String.valueOf(d.doubleValue()) : null);
    }

    public final void reset() {
        this.pushed = false;
    }
}

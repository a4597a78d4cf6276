/*
 * Pairs a Handler with an EventListener; released starts false and, being non-final, can be set
 * later.
 */
package dorsavan.ads;

import android.os.Handler;

public final class HandlerHolder2 {
    public final Handler handler;
    public final EventListener listener;
    public boolean released;

    public HandlerHolder2(final Handler handler, final EventListener listener) {
        this.handler = handler;
        this.listener = listener;
    }
}

package dorsavan.ads;

import android.os.Handler;

public final class HandlerHolder3 {
    public final Handler handler;
    public final Object callback;

    public HandlerHolder3(Handler handler, HandlerListener listener) {
        this.handler = handler;
        this.callback = listener;
    }
}

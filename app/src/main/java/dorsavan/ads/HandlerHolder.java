/*
 * Pairs an executor helper with a looper; DEFAULT binds a shared helper instance to the main
 * looper.
 */
package dorsavan.ads;

import android.os.Looper;

public final class HandlerHolder {
    public static final HandlerHolder DEFAULT = new HandlerHolder(new MultiKindHelper(7), Looper.getMainLooper());
    public final Looper looper;
    public final MultiKindHelper executor;

    public HandlerHolder(MultiKindHelper multiKindHelper, Looper looper) {
        this.executor = multiKindHelper;
        this.looper = looper;
    }
}

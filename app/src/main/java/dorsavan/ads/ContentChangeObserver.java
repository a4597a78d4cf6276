/*
 * Counts content changes: each onChange notification atomically increments the shared change
 * counter in ContentCache, on the thread of the handler passed in.
 */
package dorsavan.ads;

import android.database.ContentObserver;
import android.os.Handler;

public final class ContentChangeObserver extends ContentObserver {
    public ContentChangeObserver(Handler handler) {
        super(handler);
    }

    @Override
    public final void onChange(boolean z) {
        ContentCache.changeCount.incrementAndGet();
    }
}

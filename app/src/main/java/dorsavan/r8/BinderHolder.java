/*
 * Wraps a given IBinder as an IInterface; asBinder hands back that same stored binder unchanged.
 */
package dorsavan.r8;

import android.os.IBinder;
import android.os.IInterface;

public final class BinderHolder implements IInterface {
    public final IBinder source;

    public BinderHolder(IBinder iBinder) {
        this.source = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        return this.source;
    }
}

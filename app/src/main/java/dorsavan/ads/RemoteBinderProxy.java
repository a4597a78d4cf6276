/*
 * Binder proxy typed as RemoteService; binder, descriptor and integer go straight to the base
 * class.
 */
package dorsavan.ads;

import android.os.IBinder;

public final class RemoteBinderProxy extends BaseBinderProxy implements RemoteService {
    public RemoteBinderProxy(IBinder binder, String descriptor, int i) {
        super(binder, descriptor, i);
    }
}

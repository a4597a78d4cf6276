/*
 * Passes the binder, string and int unchanged to RemoteBinderProxy and adds nothing else.
 */
package dorsavan.ads;

import android.os.IBinder;

public final class ServiceBinderProxy extends RemoteBinderProxy implements RemoteServiceInterface {
    public ServiceBinderProxy(IBinder iBinder, String string, int n) {
        super(iBinder, string, n);
    }
}

/*
 * Base for binder objects implementing UpdateUrlsCallback; asInterface turns a raw IBinder into
 * that interface.
 */
package dorsavan.ads;

import android.os.IBinder;
import android.os.IInterface;

public abstract class UpdateUrlsCallbackStub extends BinderStub implements UpdateUrlsCallback {
    public static UpdateUrlsCallback asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // A binder in the same process yields its local object, so calls skip marshalling;
        // otherwise a proxy wraps the binder under the same descriptor string.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.query.IUpdateUrlsCallback");
        if (queryLocalInterface instanceof UpdateUrlsCallback) {
            return (UpdateUrlsCallback) queryLocalInterface;
        }
        return new UpdateUrlsCallbackProxy(iBinder, "com.google.android.gms.ads.internal.query.IUpdateUrlsCallback", 4);
    }

    protected UpdateUrlsCallbackStub() {
        super(null);
    }
}

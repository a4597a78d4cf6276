/*
 * Creates a signal generator by one of two routes. One route uses a supplied service object; the
 * other loads a named implementation class and calls its creator. Both routes pass the context
 * wrapped in a WrappedObject together with the stored config. The fallback route yields null.
 */
package dorsavan.ads;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Objects;

public final class SignalGeneratorProvider extends RemoteObjectCreator {
    public final Context context;
    public final SignalConfig config;

    public SignalGeneratorProvider(AdServiceRegistry delegate, Context context, SignalConfig client) {
        this.context = context;
        this.config = client;
        // The delegate is only checked for null and is not kept.
        Objects.requireNonNull(delegate);
    }

    @Override
    public final Object createFromService(AdService service) {
        return service.newSignalGeneratorCreator(new WrappedObject(this.context), this.config, 261710000);
    }

    @Override
    public final Object createFromModule() {
        WrappedObject wrappedContext = new WrappedObject(this.context);
        SignalGeneratorCreator signalGeneratorCreator = null;
        try {
            IBinder iBinder = (IBinder) Preconditions.forContext(this.context).instantiate("com.google.android.gms.ads.DynamiteSignalGeneratorCreatorImpl");
            int stubInit = SignalGeneratorCreatorStub.classInit;
            if (iBinder != null) {
                IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.signals.ISignalGeneratorCreator");
                // An object in the same process that implements the interface is used directly.
                // Otherwise the binder is wrapped in a proxy for that interface name.
                signalGeneratorCreator = queryLocalInterface instanceof SignalGeneratorCreator ? (SignalGeneratorCreator) queryLocalInterface : new SignalGeneratorCreatorProxy(iBinder, "com.google.android.gms.ads.internal.signals.ISignalGeneratorCreator", 4);
            }
        } catch (Exception e) {
            // Any failure while loading the module yields no generator
            return null;
        }
        // A null binder leaves the creator null. The resulting NullPointerException, a failed cast
        // or a remote failure all make this return null.
        try {
            return ((SignalGeneratorCreatorProxy) signalGeneratorCreator).createSignalGenerator(wrappedContext, this.config);
        } catch (RemoteException | RemoteCreatorException | NullPointerException | ClassCastException e) {
            return null;
        }
    }

    @Override
    public final Object createFallback() {
        return null;
    }
}

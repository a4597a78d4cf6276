/*
 * Builds one of two objects on request from four injected providers, choosing by the kind fixed at
 * construction. Kind 0 reads a config, an executor, a context and a time source and returns a new
 * SignalTask around a new SignalLoader. Every other kind passes the first provider on lazily and
 * builds an AdSession from the session context and the component's current settings value. Nothing
 * is cached in this class, so each get call builds a new object.
 */
package dorsavan.r8;

import android.content.Context;

import java.util.concurrent.Executor;

public final class AdProviderFactory implements ValueFactory {
    public final int kind;
    public final ProviderBinding firstProvider;
    public final ValueProvider secondProvider;
    public final ValueProvider thirdProvider;
    public final ValueProvider fourthProvider;

    /**
     * The fourth provider arrives as Object and is cast here, so an argument that is not a
     * ValueProvider fails at construction rather than on the first get.
     */
    public AdProviderFactory(ProviderBinding firstProvider, ProviderBinding secondProvider, ProviderBinding thirdProvider, Object fourthProvider, int kind) {
        this.kind = kind;
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
        this.fourthProvider = (ValueProvider) fourthProvider;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0: {
                AdConfig config = (AdConfig) this.firstProvider.get();
                Executor executor = (Executor) this.secondProvider.get();
                Context context = (Context) this.thirdProvider.get();
                TimeSource timeSource = (TimeSource) this.fourthProvider.get();
                return new SignalTask(executor, new SignalLoader(context, config), timeSource);
            }
            default: {
                // The first provider is not read here; it is wrapped with ProviderBinding.lazy and
                // handed to the session.
                LazyValue lazy = ProviderBinding.lazy(this.firstProvider);
                SessionContext sessionContext = (SessionContext) this.secondProvider.get();
                SessionState sessionState = (SessionState) this.thirdProvider.get();
                AdComponent component = (AdComponent) this.fourthProvider.get();
                return new AdSession(lazy, sessionContext, component.getSettings().getValue());
            }
        }
    }
}

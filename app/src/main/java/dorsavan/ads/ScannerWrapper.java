/*
 * Signal source that forwards signal collection, event recording, id and state queries to the
 * client from delegateProvider. start builds an asynchronous load chain. With useFallback set, it
 * loads from the primary loader and applies ScannerStep transforms 1 and 2. Otherwise it fetches
 * from the fallback loader, applies step 0 and attaches a completion listener.
 */
package dorsavan.ads;

import android.app.Activity;
import android.content.Context;
import android.view.InputEvent;
import android.view.View;

public final class ScannerWrapper implements SignalSource {
    public final LazyValue primaryProvider;
    public final LazyValue delegateProvider;
    public final LazyValue fallbackProvider;
    public final boolean useFallback;
    public final long timestamp;

    public ScannerWrapper(LazyValue primaryProvider, LazyValue delegateProvider, LazyValue fallbackProvider, boolean useFallback, long timestamp) {
        this.primaryProvider = primaryProvider;
        this.delegateProvider = delegateProvider;
        this.fallbackProvider = fallbackProvider;
        this.useFallback = useFallback;
        this.timestamp = timestamp;
    }

    @Override
    public final ListenableFuture collectSignals(Context context) {
        // The provider is asked for the client on every call rather than the client being held in
        // a field.
        return ((SignalClient) this.delegateProvider.get()).collectSignals(context);
    }

    @Override
    public final ListenableFuture collectViewSignals(Context context, View view, Activity activity) {
        return ((SignalClient) this.delegateProvider.get()).collectViewSignals(context, view, activity);
    }

    @Override
    public final ListenableFuture collectClickSignals(Context context, String str, View view) {
        return ((SignalClient) this.delegateProvider.get()).collectClickSignals(context, str, view);
    }

    @Override
    public final void recordEvent(InputEvent inputEvent) {
        ((SignalClient) this.delegateProvider.get()).recordEvent(inputEvent);
    }

    @Override
    public final String getId() {
        return ((SignalClient) this.delegateProvider.get()).getId();
    }

    @Override
    public final ListenableFuture start() {
        boolean useFallback = this.useFallback;
        // The direct executor runs each stage on the thread that completes the stage before it.
        DirectExecutor executor = DirectExecutor.INSTANCE;
        if (useFallback) {
            // Any Throwable from the primary load goes to CatchHandlers.forPrimary first; steps 1
            // and 2 then run in that order on the result.
            return FutureOps.catchingTransform(
                    FutureOps.catchingTransform(
                            FutureOps.catchingAsync(ChainedFuture.wrap(((PrimaryLoader) this.primaryProvider.get()).load()), Throwable.class, CatchHandlers.forPrimary, executor),
                            new ScannerStep(this, 1), executor),
                    new ScannerStep(this, 2), executor);
        }
        // Without the flag, fallback fetch failures go to CatchHandlers.forFallback, then step 0
        // transforms the result.
        ListenableFuture catchingTransform = FutureOps.catchingTransform(
                FutureOps.catchingAsync(ChainedFuture.wrap(((FallbackLoader) this.fallbackProvider.get()).fetch()), Throwable.class, CatchHandlers.forFallback, executor),
                new ScannerStep(this, 0), executor);
        // The KindRunnable listener is attached only in this branch; the primary branch returns
        // its chain without it.
        catchingTransform.addListener(new KindRunnable(this, 19), executor);
        return catchingTransform;
    }

    @Override
    public final int getState() {
        return ((SignalClient) this.delegateProvider.get()).getState();
    }
}

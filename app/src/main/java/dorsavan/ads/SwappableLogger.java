/*
 * A logger backend that forwards each log call and each context request to whatever backend its
 * AtomicReference holds at that moment, so the target can be replaced at runtime without locking.
 */
package dorsavan.ads;

import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

public final class SwappableLogger extends LoggerBackend {
    public static final SwappableLogger DEFAULT = new SwappableLogger(DefaultLoggerBackend.INSTANCE);
    /**
     * This is read on every call, so a backend set here by another thread takes effect on the next
     * log.
     */
    public final AtomicReference delegate;

    public SwappableLogger(LoggerBackend backend) {
        this.delegate = new AtomicReference(backend);
    }

    @Override
    public final void log(String str, Level level, boolean z) {
        ((LoggerBackend) this.delegate.get()).log(str, level, z);
    }

    @Override
    public final LoggerContext getContext() {
        return ((LoggerBackend) this.delegate.get()).getContext();
    }
}

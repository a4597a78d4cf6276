package dorsavan.ads;

import com.eldatec.libs.core.Logger;

/** Reports an exception that the library catches and recovers from. */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(Throwable error) {
        Logger.warn(ErrorReporter.class, error);
    }
}

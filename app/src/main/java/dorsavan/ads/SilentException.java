/*
 * Base checked exception that skips stack capture: fillInStackTrace records no frames and returns
 * null, keeping construction cheap.
 */
package dorsavan.ads;

public abstract class SilentException extends Exception {
    public static final StackTraceElement[] EMPTY_STACK = new StackTraceElement[0];
    /**
     * True when the Maven Surefire test class path property is set.
     */
    public static final boolean isSurefire = (System.getProperty("surefire.test.class.path") != null);

    @Override
    public final synchronized Throwable fillInStackTrace() {
        return null;
    }
}

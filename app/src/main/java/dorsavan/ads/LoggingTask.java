/*
 * An analytics component that records itself as the shared instance when initialised. It also
 * turns values into coarse strings for logging. formatValue keeps small numbers, booleans and
 * throwable class names, and reduces larger numbers to a digit-count range and any other object to
 * a dash. logDiscardedHit writes a warning built from a reason and the hit's text.
 */
package dorsavan.ads;

public final class LoggingTask extends AnalyticsComponent {

    public static LoggingTask instance;

    @Override
    public final void onInitialize() {
        // The class lock serialises this write with any other code synchronising on
        // LoggingTask.class.
        synchronized (LoggingTask.class) {
            instance = this;
        }
    }

    public static String formatValue(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof Integer) {
            // Integers are widened to Long so both types share the range formatting below.
            obj = (long) (Integer) obj;
        }
        if (obj instanceof Long) {
            if (Math.abs((long) obj) < 100L) { // Don't trim small numbers
                return String.valueOf(obj);
            }
            String objStr = String.valueOf(obj);
            String prefix = objStr.charAt(0) == '-' ? "-" : "";
            String objInt = String.valueOf(Math.abs((long) obj));
            // This approximates the ranges of "100..999" "1000..9999" "10000..99999" etc.
            long start = Math.round(Math.pow(10, objInt.length() - 1));
            long end = Math.round(Math.pow(10, objInt.length()) - 1);
            return StringBuilderFactory.create(prefix).append(start).append("...").append(prefix).append(end)
                    .toString();
        }
        if (obj instanceof Boolean) {
            return String.valueOf(obj);
        }
        if (obj instanceof Throwable) {
            // Only the class name of a throwable is kept, not its message.
            return obj.getClass().getCanonicalName();
        }
        // Other objects are discarded.
        return "-";
    }

    public LoggingTask(AnalyticsContext context) {
        super(context);
    }

    public final void logDiscardedHit(Hit hit, String reason) {
        String hitData = hit.toString();
        String str = "Discarding hit. ".concat(reason);
        // An empty reason yields just the fixed prefix; otherwise the reason is appended to it.
        logWarning(reason.length() != 0 ? str : new String("Discarding hit. "), hitData);
    }
}

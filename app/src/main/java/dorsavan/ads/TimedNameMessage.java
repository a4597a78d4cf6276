/*
 * Lite message type with a name string and a long timestamp. Its dispatch method answers the
 * runtime's per-operation requests: initialization status, schema info, a new instance, a builder,
 * the shared default and a lazily built parser. The single default instance is created and
 * registered when the class loads.
 */
package dorsavan.ads;

public final class TimedNameMessage extends LiteMessage {
    private static final TimedNameMessage DEFAULT_INSTANCE;
    private static volatile MessageParser PARSER;
    private int bitField0;
    private String name_ = "";
    private long timestamp_;

    static {
        TimedNameMessage timedNameMessage = new TimedNameMessage();
        DEFAULT_INSTANCE = timedNameMessage;
        LiteMessage.registerDefault(TimedNameMessage.class, timedNameMessage);
    }

    @Override
    public final Object dispatch(int i, LiteMessage liteMessage) {
        // The raw code is mapped to an index first; index 1 and any unmatched index reach throw
        // null, which throws NullPointerException.
        int i2 = StringBuilders.toIndex(i);
        if (i2 == 0) {
            return (byte) 1;
        }
        if (i2 == 2) {
            return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
        }
        if (i2 == 3) {
            return new TimedNameMessage();
        }
        if (i2 == 4) {
            return new MessageBuilder(DEFAULT_INSTANCE);
        }
        if (i2 == 5) {
            return DEFAULT_INSTANCE;
        }
        if (i2 == 6) {
            // Double-checked locking: the volatile field is reread inside the class lock, so only
            // one parser gets published.
            MessageParser parser = PARSER;
            if (parser == null) {
                synchronized (TimedNameMessage.class) {
                    parser = PARSER;
                    if (parser == null) {
                        parser = new DefaultParser(DEFAULT_INSTANCE);
                        PARSER = parser;
                    }
                }
            }
            return parser;
        }
        throw null;
    }
}

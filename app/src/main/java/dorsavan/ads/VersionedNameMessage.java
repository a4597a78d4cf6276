/*
 * Lite message type holding a label string and an int version. dispatch serves the runtime's
 * requests for initialization status, schema, a fresh instance, a builder, the default instance
 * and the parser. A shared default is registered at class load.
 */
package dorsavan.ads;

public final class VersionedNameMessage extends LiteMessage {
    private static final VersionedNameMessage DEFAULT_INSTANCE;
    private static volatile MessageParser PARSER;
    private int bitField0;
    private String label_ = "";
    private int version_;

    static {
        VersionedNameMessage versionedNameMessage = new VersionedNameMessage();
        DEFAULT_INSTANCE = versionedNameMessage;
        LiteMessage.registerDefault(VersionedNameMessage.class, versionedNameMessage);
    }

    @Override
    public final Object dispatch(int i, LiteMessage liteMessage) {
        int i2 = StringBuilders.toIndex(i);
        if (i2 == 0) {
            return (byte) 1;
        }
        if (i2 == 2) {
            // Unlike the timed message, the schema array carries EnumVerifier.INSTANCE as a fourth
            // entry after the three field strings.
            return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", EnumVerifier.INSTANCE});
        }
        if (i2 == 3) {
            return new VersionedNameMessage();
        }
        if (i2 == 4) {
            return new MessageBuilder(DEFAULT_INSTANCE);
        }
        if (i2 == 5) {
            return DEFAULT_INSTANCE;
        }
        if (i2 == 6) {
            // The parser is created lazily under the class lock; the volatile read plus the
            // recheck keep it to a single instance.
            MessageParser parser = PARSER;
            if (parser == null) {
                synchronized (VersionedNameMessage.class) {
                    parser = PARSER;
                    if (parser == null) {
                        parser = new DefaultParser(DEFAULT_INSTANCE);
                        PARSER = parser;
                    }
                }
            }
            return parser;
        }
        // Index 1 and any unmatched index end here, throwing NullPointerException through throw
        // null.
        throw null;
    }
}

/*
 * Protocol message with count, size and version fields, of which count and size have getters. A
 * default instance is created in the static block and registered with ProtoMessage. dynamicMethod
 * serves runtime requests for schema info, new instances, builders, the default and a shared
 * parser.
 */
package dorsavan.ads;

public final class SettingsProto extends ProtoMessage {
    /**
     * Volatile so that the lazy, double-checked creation in dynamicMethod publishes a fully built
     * parser to other threads.
     */
    private static volatile ProtoParser PARSER;
    private static final SettingsProto DEFAULT_INSTANCE;
    private int count;
    private int size;
    private int version;

    public static SettingsProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final int getSize() {
        return size;
    }

    public final int getCount() {
        return count;
    }

    // Dispatches on the requested message operation.
    @Override
    public final Object dynamicMethod(int i, ProtoMessage other) {
        // After methodIndex maps the code, index 0 gives marker 1, 2 schema info, 3 a new message,
        // 4 a builder, 5 the default and 6 the parser. Indexes 1 and above 6 throw.
        int index = ProtoSupport.methodIndex(i);
        if (index != 0) {
            if (index == 2) {
                Object[] objArr = {"", "", ""};
                return new ProtoMessageInfo(DEFAULT_INSTANCE, "", objArr);
            } else if (index != 3) {
                if (index != 4) {
                    if (index != 5) {
                        if (index == 6) {
                            ProtoParser parser = PARSER;
                            if (parser == null) {
                                // The second read inside the lock stops two threads that both saw
                                // null from each creating a parser; only the first one stores it.
                                synchronized (SettingsProto.class) {
                                    parser = PARSER;
                                    if (parser == null) {
                                        parser = new DefaultProtoParser(DEFAULT_INSTANCE);
                                        PARSER = parser;
                                    }
                                }
                            }
                            return parser;
                        }
                        throw null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new SettingsProtoBuilder(DEFAULT_INSTANCE);
            } else {
                return new SettingsProto();
            }
        }

        return (byte) 1;
    }

    static {
        // Runs once at class load, so every caller of getDefaultInstance and dynamicMethod shares
        // this one instance.
        SettingsProto settingsProto = new SettingsProto();
        DEFAULT_INSTANCE = settingsProto;
        ProtoMessage.registerDefaultInstance(SettingsProto.class, settingsProto);
    }
}

/*
 * A protobuf-style message holding one bytes field, with a shared default instance registered when
 * the class loads. Parsing, builder creation and parser lookup all start from that default
 * instance. dynamicMethod is the single dispatch point the ProtoMessage base calls: it maps an
 * operation ordinal to message info, a fresh instance, a builder, the default instance or a lazily
 * created parser.
 */
package dorsavan.ads;

public final class BytesValue extends ProtoMessage {

    /**
     * Created on the first parser request in dynamicMethod. It is volatile so the double-checked
     * lock there publishes a fully built parser to other threads.
     */
    private static volatile ProtoParser parser;
    private static final BytesValue DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new BytesValue();
        // Registering during class initialisation makes the default instance known to ProtoMessage
        // before any static method here can run.
        ProtoMessage.registerDefaultInstance(BytesValue.class, DEFAULT_INSTANCE);
    }

    public BytesValue() {
        // New messages start with the empty byte string rather than null.
        value = ProtoBytes.EMPTY;
    }

    private int bitField0;
    private ProtoBytes value;

    public static BytesValue parseFrom(ProtoBytes bytes, ProtoExtensionRegistry registry) {
        return (BytesValue) ProtoMessage.parseMessage(DEFAULT_INSTANCE, bytes, registry);
    }

    public static BytesValueBuilder newBuilder() {
        return (BytesValueBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static ProtoParser getParser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public final ProtoBytes getValue() {
        return value;
    }

    public final void setValue(ProtoBytes bytes) {
        // getClass() dereferences the argument, so null is rejected with NullPointerException
        // before the field changes.
        bytes.getClass();
        value = bytes;
    }

    @Override
    public final Object dynamicMethod(int i, ProtoMessage message) {
        int i2;
        // Ordinal 1 has no case, so it goes to default, as does any ordinal above 6; throw null
        // there raises NullPointerException.
        switch (StringBuilders.ordinalOf(i)) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objArr = {"", ""};
                return new ProtoMessageInfo(DEFAULT_INSTANCE, "", objArr);
            case 3:
                return new BytesValue();
            case 4:
                return new BytesValueBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // The unsynchronised read serves the common case. The second read inside the lock
                // keeps two racing threads from each installing their own parser.
                ProtoParser current = parser;
                i2 = (current == null) ? 0 : 1;
                if (i2 == 0) {
                    synchronized (BytesValue.class) {
                        current = parser;
                        if (current == null) {
                            current = new DefaultProtoParser(DEFAULT_INSTANCE);
                            parser = current;
                        }
                    }
                }
                return current;
            default:
                throw null;
        }
    }

    public final int getBitField0() {
        return bitField0;
    }

}

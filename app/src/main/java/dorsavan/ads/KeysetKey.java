/*
 * A protobuf-style message pairing a type URL string with a nested KeyTemplateMessage value. The
 * static block creates the default instance and registers it, and the static helpers parse and
 * build through it. dynamicMethod supplies the base class with message info, new instances,
 * builders and a parser that is created once.
 */
package dorsavan.ads;

public final class KeysetKey extends ProtoMessage {

    private static volatile ProtoParser parser;

    private int bitField0;
    private String typeUrl;
    private KeyTemplateMessage value;

    static {
        // A local is used because DEFAULT_INSTANCE is declared further down. Java allows assigning
        // a later-declared static field by simple name in a static block, but not reading it.
        KeysetKey defaultInstance = new KeysetKey();
        DEFAULT_INSTANCE = defaultInstance;
        ProtoMessage.registerDefaultInstance(KeysetKey.class, defaultInstance);
    }

    public KeysetKey() {
        // typeUrl starts as the empty string, while value stays null until setValue is called.
        typeUrl = "";
    }

    public static KeysetKey parseFrom(ProtoBytes bytes, ProtoExtensionRegistry registry) {
       return (KeysetKey) ProtoMessage.parseMessage(DEFAULT_INSTANCE, bytes, registry);
    }

    public static KeysetKeyBuilder newBuilder() {
        return (KeysetKeyBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static KeysetKey getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final KeyTemplateMessage getValue() {
        // When no value was set, the template's default instance is returned in place of null.
        KeyTemplateMessage current = value;
        if (current != null) {
            return current;
        }
        return KeyTemplateMessage.getDefaultInstance();
    }

    public final String getTypeUrl() {
        return typeUrl;
    }

    public final void setTypeUrl(String str) {
        // getClass() rejects null with NullPointerException before the field is touched.
        str.getClass();
        typeUrl = str;
    }

    public final void setValue(KeyTemplateMessage template) {
        // Null is rejected the same way. On success, bit 0 marks the value as present, whereas
        // setting typeUrl marks no bit.
        template.getClass();
        value = template;
        bitField0 |= 1;
    }

    @Override
    public final Object dynamicMethod(int i, ProtoMessage message) {
        int i2;

        // Ordinal 1 and ordinals past 6 fall to throw null, which raises NullPointerException.
        switch (StringBuilders.ordinalOf(i)) {
            case 0:
                return (byte) 1;

            case 2:
                Object[] objArr = {"", "", ""};
                return new ProtoMessageInfo(DEFAULT_INSTANCE, "", objArr);

            case 3:
                return new KeysetKey();

            case 4:
                return new KeysetKeyBuilder(DEFAULT_INSTANCE);

            case 5:
                return DEFAULT_INSTANCE;

            case 6:
                ProtoParser current = parser;
                i2 = (current == null) ? 0 : 1;
                if (i2 == 0) {
                    synchronized (KeysetKey.class) {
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

    /**
     * Final and assigned only in the static block above, so it cannot also take an initializer
     * here.
     */
    private static final KeysetKey DEFAULT_INSTANCE;
}

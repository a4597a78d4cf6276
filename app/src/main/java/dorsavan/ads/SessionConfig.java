/*
 * Message type with a registered shared default instance; dynamicMethod answers requests by
 * number, offset by one.
 */
package dorsavan.ads;

public final class SessionConfig extends LiteMessage {
    private SessionHeader firstField;
    private SessionState secondField;
    private SessionStats thirdField;
    private int count;
    private int flags;
    private static final SessionConfig DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new SessionConfig();
        LiteMessage.registerDefault(SessionConfig.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(int method) {
        // Method 1 returns byte 1, 3 a MessageSchema over DEFAULT_INSTANCE, 4 a new SessionConfig,
        // 5 a MessageBuilder and 6 the default instance. Method 2 and any other number throw a
        // NullPointerException through throw null.
        switch(method - 1) {
            case 0:
                return (byte)1;
            case 1:
            default:
                throw null;
            case 2:
                Object[] objects = new Object[]{"", "", "", "", "", EnumVerifiers.verifier};
                return new MessageSchema(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new SessionConfig();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }

}

/*
 * Message type with one shared default instance, which is registered with ProtoLiteMessage when
 * the class loads. dynamicMethod answers framework requests for a parser, the default instance, a
 * builder, a blank instance, schema info or an initialization flag.
 */
package dorsavan.ads;

public final class AppSettingsMessage extends ProtoLiteMessage {
    private static final AppSettingsMessage defaultInstance;
    /**
     * Created lazily on the first request and published through this volatile field.
     */
    private static volatile ProtoParser parser = null;
    private String name_ = "";
    private String locale_ = "";
    /**
     * version_ starts at 1; every other field starts empty, zero, false or null.
     */
    private int version_ = 1;
    private String endpoint_ = "";
    private String token_ = "";
    private int revision_;
    private int timeoutSeconds_;
    private int bitField0_;
    private NetworkPolicy networkPolicy_;
    private DisplayOptions displayOptions_;
    private boolean enabled_;
    private boolean verbose_;
    private int retryCount_;

    @Override
    public final Object dynamicMethod(int n, ProtoLiteMessage message) {
        // The selector goes through StringBuilders.ordinal; values without a case, including 1,
        // reach throw null and fail with NullPointerException.
        switch (StringBuilders.ordinal(n)) {
            default: {
                throw null;
            }
            case 6: {
                ProtoParser result = parser;
                if (result == null) {
                    // The field is checked a second time under the class lock, so concurrent first
                    // calls build only one parser.
                    synchronized (AppSettingsMessage.class) {
                        result = parser;
                        if (result == null) {
                            result = new DefaultProtoParser(defaultInstance);
                            parser = result;
                        }
                    }
                }
                return result;
            }
            case 5: {
                return defaultInstance;
            }
            case 4: {
                return new ProtoMessageBuilder(defaultInstance);
            }
            case 3: {
                return new AppSettingsMessage();
            }
            case 2: {
                Object[] objects = new Object[]{"", "", "", "", EnumVerifiers.FIELD_3, "", EnumVerifiers.FIELD_4, "", "", "", "", "", EnumVerifiers.FIELD_9, "", "", ""};
                return new RawMessageInfo(defaultInstance, "", objects);
            }
            case 0: {
                return (byte)1;
            }
        }
    }

    static {
        AppSettingsMessage appSettingsMessage = new AppSettingsMessage();
        defaultInstance = appSettingsMessage;
        ProtoLiteMessage.registerDefaultInstance(AppSettingsMessage.class, appSettingsMessage);
    }
}

/*
 * Protocol-buffer lite message with a string field, a repeated list and a bit field. invokeMethod
 * answers the runtime's requests by code. The first code gives the byte 1, and the second code and
 * any unmatched code throw. The remaining codes give schema info, a new instance, a builder, the
 * default instance or a lazily built parser.
 */
package dorsavan.ads;

public final class ProtoStringMessage extends GeneratedMessage {

    private int zza;
    private String zzb = "";
    private ProtobufList zzc = ArrayProtobufList.EMPTY;
    private static final ProtoStringMessage DEFAULT_INSTANCE;
    private static volatile Parser PARSER;

    @Override
    public Object invokeMethod(int methodToInvoke, GeneratedMessage other) {
        switch (Utils.ordinal(methodToInvoke)) {
            case 0:
                return (byte) 1;
            
            case 1:
            default:
                throw null;
            
            case 2:
                Object[] args = new Object[]{"", "", ""};
                return new MessageInfo(DEFAULT_INSTANCE, "", args);
            
            case 3:
                return new ProtoStringMessage();
            
            case 4:
                return new StringMessageBuilder(DEFAULT_INSTANCE);
            
            case 5:
                return DEFAULT_INSTANCE;
            
            case 6:
                Parser pt = PARSER;
                
                // Double-checked locking on the class means only one DefaultParser is created even
                // when the first calls are concurrent. Because PARSER is volatile, other threads
                // see it fully built.
                if (pt == null) {
                    synchronized (ProtoStringMessage.class) {
                        pt = PARSER;
                        
                        if (pt == null) {
                            pt = new DefaultParser(DEFAULT_INSTANCE);
                            PARSER = pt;
                        }
                    }
                }
                
                return pt;
        }
    }
    
    static {
        // The default instance is created and registered when the class loads, and the schema
        // info, builders and parser all take it.
        DEFAULT_INSTANCE = new ProtoStringMessage();
        GeneratedMessage.registerDefaultInstance(ProtoStringMessage.class, DEFAULT_INSTANCE);
    }
}

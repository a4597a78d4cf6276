/*
 * Protocol-buffer lite message with three parts: a one-of slot holding either a PrimaryConfig or a
 * SecondaryConfig, a kind enum with a presence bit, and a repeated item list. invokeMethod answers
 * the runtime's requests by code, returning the byte 1, schema info, a new instance, a builder,
 * the default instance or the parser. parseFrom decodes bytes against the shared DEFAULT_INSTANCE.
 * The static block creates and registers that instance, which getDefaultInstance, newBuilder and
 * the parser all use.
 */
package dorsavan.ads;

import java.util.List;

public final class ProtoConfigMessage extends GeneratedMessage {
    
    /**
     * Records which member zzc holds: 0 until a setter runs, then 1 for PrimaryConfig or 2 for
     * SecondaryConfig. Only one member is held at a time.
     */
    private int zzb = 0;
    private Object zzc;
    /**
     * Bit 1 is set once setKind stores a number in zzd.
     */
    private int zza;
    private int zzd;
    /**
     * addAllItems replaces a list that is not mutable with a mutable copy before adding to it.
     */
    private ProtobufList zze = ArrayProtobufList.EMPTY;
    private static final ProtoConfigMessage DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    
    @Override
    public Object invokeMethod(int methodToInvoke, GeneratedMessage other) {
        // Utils.ordinal maps the request code to a case. Case 0 returns the byte 1, while case 1
        // and any unmatched code throw a NullPointerException through throw null.
        switch (Utils.ordinal(methodToInvoke)) {
            case 0:
                return (byte) 1;
            
            case 1:
            default:
                throw null;
            
            case 2:
                Object[] args = new Object[]{"", "", "", PrimaryConfig.class, SecondaryConfig.class, "", ConfigVerifiers.KIND_VERIFIER, ""};
                return new MessageInfo(DEFAULT_INSTANCE, "", args);
            
            case 3:
                return new ProtoConfigMessage();
            
            case 4:
                return new ConfigMessageBuilder(DEFAULT_INSTANCE);
            
            case 5:
                return DEFAULT_INSTANCE;
            
            case 6:
                // This is double-checked locking: the volatile PARSER is read without a lock and
                // then rechecked under the class lock. As a result, exactly one DefaultParser is
                // created and published to all threads.
                Parser pt = PARSER;
                
                if (pt == null) {
                    synchronized (ProtoConfigMessage.class) {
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
    
    public static ProtoConfigMessage parseFrom(ByteString data) {
        ProtoConfigMessage protoConfigMessage_ = DEFAULT_INSTANCE;
        ExtensionRegistry registry = ExtensionRegistry.DEFAULT;
        int limit = CodedInputDefaults.recursionLimit;

        GeneratedMessage parsedFrom = GeneratedMessage.parseMessage(protoConfigMessage_, data, ExtensionRegistry.EMPTY);
        GeneratedMessage.checkInitialized(parsedFrom);
        return (ProtoConfigMessage)parsedFrom;
    }

    
    public dorsavan.ads.PrimaryConfig getPrimary() {
        // When zzb is not 1, the shared PrimaryConfig default is returned instead of null or the
        // SecondaryConfig.
        return this.zzb == 1 ? (PrimaryConfig)this.zzc : PrimaryConfig.getDefaultInstance();
    }
    
    public void setPrimary(PrimaryConfig value) {
        // getClass rejects null with a NullPointerException before the slot changes. A successful
        // set replaces any SecondaryConfig that was held.
        value.getClass();
        this.zzc = value;
        this.zzb = 1;
    }
    
    public SecondaryConfig getSecondary() {
        return this.zzb == 2 ? (SecondaryConfig)this.zzc : SecondaryConfig.getDefaultInstance();
    }
    
    public void setSecondary(SecondaryConfig value) {
        value.getClass();
        this.zzc = value;
        this.zzb = 2;
    }
    
    public ConfigKind getKind() {
        ConfigKind result = ConfigKind.forNumber(this.zzd);
        // A number that forNumber does not recognise reads back as UNSUPPORTED instead of null.
        return result == null ? ConfigKind.UNSUPPORTED : result;
    }
    
    public void setKind(ConfigKind value) {
        this.zzd = value.number;
        this.zza |= 1;
    }
    
    public List getItemsList() {
        return this.zze;
    }
    
    public void addAllItems(ProtobufList values) {
        List items_ = this.zze;

        // A list that is not mutable is swapped for a copy with capacity for twice its size, so 3
        // items give a capacity of 6. Only then are the new values appended.
        if (!((AbstractProtobufList)items_).isMutable) {
            int oldSize = items_.size();
            int newSize = oldSize + oldSize;
            this.zze = ((ArrayProtobufList)items_).withCapacity(newSize);
        }

        MessageSupport.addAll(values, this.zze);
    }

    public static ConfigMessageBuilder newBuilder() {
        return (ConfigMessageBuilder) ((ConfigMessageBuilder) DEFAULT_INSTANCE.createBuilder());
    }

    public static ProtoConfigMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        DEFAULT_INSTANCE = new ProtoConfigMessage();
        GeneratedMessage.registerDefaultInstance(ProtoConfigMessage.class, DEFAULT_INSTANCE);
    }
}

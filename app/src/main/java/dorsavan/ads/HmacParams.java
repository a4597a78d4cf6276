/*
 * A protobuf-style message carrying HMAC key settings: key size, version and nested hash
 * parameters. Parsing and builder creation go through a default instance registered at class load.
 * dynamicMethod answers the ProtoMessage base with message info, instances, builders or a parser
 * created once under a class lock. ProtoSerializer reads this message when it turns an HMAC key
 * template into parameters.
 */
package dorsavan.ads;

public final class HmacParams extends ProtoMessage {

    private static volatile ProtoParser parser;
    private static final HmacParams DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new HmacParams();
        ProtoMessage.registerDefaultInstance(HmacParams.class, DEFAULT_INSTANCE);
    }

    /**
     * Bit 0 records that setHash was called; setKeySize sets no bit.
     */
    private int bitField0;
    private int keySize;
    private int version;
    private HmacHashParams hash;

    public static HmacParams parseFrom(ProtoBytes bytes, ProtoExtensionRegistry registry) {
        return (HmacParams) ProtoMessage.parseMessage(DEFAULT_INSTANCE, bytes, registry);
    }

    public static HmacParamsBuilder newBuilder() {
        return (HmacParamsBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static HmacParams getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final int getKeySize() {
        return keySize;
    }

    public final int getVersion() {
        return version;
    }

    public final HmacHashParams getHash() {
        HmacHashParams current = hash;
        // An unset hash reads as HmacHashParams' default instance. This lets ProtoSerializer chain
        // getTagSize and getHashType on the result without a null check.
        return current == null ? HmacHashParams.getDefaultInstance() : current;
    }

    public final void setHash(HmacHashParams hashParams) {
        // A null argument is stored as is and still sets bit 0. getHash then returns the default
        // instance.
        hash = hashParams;
        bitField0 |= 1;
    }

    public final void setKeySize(int size) {
        keySize = size;
    }

    @Override
    public final Object dynamicMethod(int i, ProtoMessage message) {
        int i2;
        // Ordinal 1 and ordinals past 6 reach the default branch, where throw null raises
        // NullPointerException.
        switch (StringBuilders.ordinalOf(i)) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objArr = {"", "", "", ""};
                return new ProtoMessageInfo(DEFAULT_INSTANCE, "", objArr);
            case 3:
                return new HmacParams();
            case 4:
                return new HmacParamsBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked locking: only the first caller that finds no parser builds one,
                // and the re-read under the lock stops a second build.
                ProtoParser current = parser;
                i2 = (current == null) ? 0 : 1;
                if (i2 == 0) {
                    synchronized (HmacParams.class) {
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
}

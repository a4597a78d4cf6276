/*
 * Serializes UnsignedShort values inline under the kotlin.UShort primitive descriptor. Encoding
 * writes the wrapped short through an inline encoder, and decoding reads a short back and wraps it
 * in a new UnsignedShort.
 */
package dorsavan.ads;

public final class UShortSerializer implements ValueSerializer {
    public static final UShortSerializer INSTANCE = new UShortSerializer();
    public static final PrimitiveDescriptor DESCRIPTOR = Descriptors.primitive("kotlin.UShort", ShortKind.INSTANCE);

    @Override
    public final Object deserialize(ValueDecoder decoder) {
        return new UnsignedShort(decoder.inlineDecoder(DESCRIPTOR).readShort());
    }

    @Override
    public final Descriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    public final void serialize(ValueEncoder encoder, Object value) {
        encoder.inlineEncoder(DESCRIPTOR).writeShort(((UnsignedShort) value).data);
    }
}

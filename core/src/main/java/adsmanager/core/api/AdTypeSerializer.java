/*
 * Encodes AdType as a primitive string for kotlinx serialization, writing getStringValue and
 * reading back through the lenient withValue lookup. Decoding never fails on an unknown string:
 * "video" decodes as INTERSTITIAL.
 */
package adsmanager.core.api;

import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;

public final class AdTypeSerializer implements KSerializer<AdType> {

    public static final AdTypeSerializer INSTANCE = new AdTypeSerializer();

    private static final SerialDescriptor descriptor =
            kotlinx.serialization.descriptors.SerialDescriptorsKt.PrimitiveSerialDescriptor("AdType", PrimitiveKind.STRING.INSTANCE);

    private AdTypeSerializer() {
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, AdType value) {
        encoder.encodeString(value.getStringValue());
    }

    @Override
    public AdType deserialize(Decoder decoder) {
        String raw = decoder.decodeString();
        // AdType.Companion here names the static field, which Java prefers over the nested class
        // of the same name, so withValue runs on that instance.
        return AdType.Companion.withValue(raw);
    }
}

/*
 * Serializes a client-info value into an encoder context as two named fields: a fixed client type
 * constant and the object's Android client info.
 */
package dorsavan.r8;

import java.io.IOException;

public final class ClientInfoEncoder implements ValueEncoder {
    public static final ClientInfoEncoder INSTANCE = new ClientInfoEncoder();
    public static final FieldKey CLIENT_TYPE_DESCRIPTOR = FieldKey.of("clientType");
    public static final FieldKey ANDROID_CLIENT_INFO_DESCRIPTOR = FieldKey.of("androidClientInfo");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        EncoderContext context = (EncoderContext) obj2;
        DefaultClientInfo info = (DefaultClientInfo) ((ClientInfo) obj);
        // Calling getClass here forces a NullPointerException on a null value before any field is
        // written.
        info.getClass();
        context.add(CLIENT_TYPE_DESCRIPTOR, ClientType.ANDROID_FIREBASE);
        context.add(ANDROID_CLIENT_INFO_DESCRIPTOR, info.androidClientInfo);
    }
}

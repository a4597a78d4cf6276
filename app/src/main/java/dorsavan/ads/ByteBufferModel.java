/*
 * Wraps a ByteSource as a model, reading its offset and length from the source as it is built. The
 * static block registers the class with Registrar once the class loads.
 */
package dorsavan.ads;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ByteBufferModel extends AbstractModel {
    static {
        Registrar.register(ByteBufferModel.class);
    }

    @Override
    public final void close() {
    }

    @Override
    public final String toString() {
        String s = source.toString();
        // 7 covers the six characters of "model(" plus the closing parenthesis.
        int length = String.valueOf(s).length() + 7;
        return new StringBuilder(length).append("model(").append(s).append(")").toString();
    }

    public ByteBufferModel(ByteSource source, ModelMetadata metadata) {
        ByteBuffer buffer = (ByteBuffer) source.buffer;
        long limit = buffer.limit();
        this.source = source;
        this.offset = source.readInt();
        ((Buffer) buffer).position((int) (source.readInt() + limit));
        this.length = source.readInt();
        this.metadata = metadata;
    }
}

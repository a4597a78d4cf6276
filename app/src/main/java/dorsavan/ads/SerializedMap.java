/*
 * Externalizable wrapper for a map: writes a zero format byte, the entry count, then each key and
 * value through writeObject. Reading checks the byte and the count, rebuilds the map through
 * HashMapBuilder, and readResolve returns the rebuilt map in place of this wrapper.
 */
package dorsavan.ads;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;

public final class SerializedMap implements Externalizable {

    public HashMapBuilder map;

    @Override
    public final void writeExternal(final ObjectOutput output) throws IOException {
        output.writeByte(0);
        output.writeInt(map.entryCount);
        for (final Map.Entry entry : (Iterable<Map.Entry>) (MapEntrySet) map.entrySet()) {
            output.writeObject(entry.getKey());
            output.writeObject(entry.getValue());
        }
    }

    @Override
    public final void readExternal(final ObjectInput input) throws IOException, ClassNotFoundException {
        final byte flags = input.readByte();
        // Any nonzero leading byte is rejected before the count is read.
        if (flags != 0) {
            throw new InvalidObjectException(MessageFormatter.format(flags, "Unsupported flags value: "));
        }
        final int size = input.readInt();
        // A size of 0 builds an empty map; a negative size goes to Errors.throwInvalidValue
        // instead.
        if (size >= 0) {
            final HashMapBuilder builder = new HashMapBuilder(size);
            for (int i = 0; i < size; i++) {
                builder.put(input.readObject(), input.readObject());
            }
            map = builder.build();
            return;
        }
        Errors.throwInvalidValue(size, "Illegal size value: ");
    }

    private final Object readResolve() {
        return map;
    }
}

/*
 * Resizable byte array where size counts the bytes in use and buffer may hold spare capacity
 * beyond it.
 */
package dorsavan.ads;

import java.util.Arrays;

public final class GrowableByteBuffer extends ByteArrayBuilderBase {
    public byte[] buffer;
    public int size;

    @Override
    public final Object toByteArray() {
        return Arrays.copyOf(this.buffer, this.size);
    }

    /**
     * Grows to the larger of double the current length or the requested size: length 16 needing 20
     * becomes 32, needing 40 becomes 40.
     */
    @Override
    public final void ensureCapacity(int i) {
        byte[] bArr = this.buffer;
        if (bArr.length < i) {
            int length = bArr.length * 2;
            if (i >= length) {
                length = i;
            }
            this.buffer = Arrays.copyOf(bArr, length);
        }
    }

    @Override
    public final int size() {
        return this.size;
    }
}

/*
 * Holds one input sample for a decoder: flags, a timestamp, a main data buffer and an optional
 * supplemental buffer. ensureSpaceForWrite grows data without losing bytes already written,
 * creating buffers in the way allocationMode picks. clear2 readies both buffers for reuse, and
 * flip2 switches them to reading.
 */
package dorsavan.ads;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DecoderInputBuffer {
    /**
     * A value of 1 allocates on the heap and 2 allocates direct memory; any other value makes
     * every allocation throw.
     */
    public final int allocationMode;
    public final BufferFormatHolder formatHolder = new BufferFormatHolder();
    public int flags;
    public ByteBuffer data;
    public BufferCryptoInfo cryptoInfo;
    public long timeUs;
    public ByteBuffer supplementalData;

    static {
        // Passes the module name to ModuleRegistry once, when the class loads.
        ModuleRegistry.register("media3.decoder");
    }

    public DecoderInputBuffer(int bufferReplacementMode) {
        this.allocationMode = bufferReplacementMode;
    }

    public void clear2() {
        this.flags = 0;
        // The cast calls Buffer's clear rather than ByteBuffer's covariant override, which older
        // runtimes lack; clearing resets position and limit but leaves the bytes in place.
        ByteBuffer byteBuffer = this.data;
        if (byteBuffer != null) {
            ((Buffer) byteBuffer).clear();
        }

        ByteBuffer byteBuffer2 = this.supplementalData;
        if (byteBuffer2 != null) {
            ((Buffer) byteBuffer2).clear();
        }

    }

    public final boolean hasPrimaryFlag() {
        return this.hasFlag(1);
    }

    public final boolean hasFlag(int flag) {
        // True only when every bit of flag is set, not just any one of them.
        return (this.flags & flag) == flag;
    }

    public final void ensureSpaceForWrite(int limit) {
        ByteBuffer currentData = this.data;
        if (currentData == null) {
            this.data = this.createBuffer(limit);
        } else {
            int currentCapacity = currentData.capacity();
            int currentPosition = currentData.position();
            // Capacity must cover the bytes already written plus limit more: with capacity 100,
            // position 80 and limit 30, 110 bytes are needed, so a 110-byte buffer receives the 80
            // bytes and ends at position 80.
            int requiredCapacity = currentPosition + limit;
            if (currentCapacity >= requiredCapacity) {
                this.data = currentData;
            } else {
                ByteBuffer newData = this.createBuffer(requiredCapacity);
                newData.order(currentData.order());
                if (currentPosition > 0) {
                    ((Buffer) currentData).flip();
                    newData.put(currentData);
                }

                this.data = newData;
            }

        }
    }

    public final boolean hasDecodeOnlyFlag() {
        return this.hasFlag(1073741824);
    }

    public final void flip2() {
        ByteBuffer data = this.data;
        if (data != null) {
            ((Buffer) data).flip();
        }

        ByteBuffer supplementalData = this.supplementalData;
        if (supplementalData != null) {
            ((Buffer) supplementalData).flip();
        }

    }

    public final ByteBuffer createBuffer(int limit) {
        if (this.allocationMode == 1) {
            return ByteBuffer.allocate(limit);
        } else if (this.allocationMode == 2) {
            return ByteBuffer.allocateDirect(limit);
        } else {
            int oldCapacity;
            if (this.data == null) {
                oldCapacity = 0;
            } else {
                oldCapacity = this.data.capacity();
            }

            // While data is still null, the message reports 0 as the old capacity.
            throw new BufferCapacityException("Buffer too small (" + oldCapacity + " < " + limit + ")");
        }
    }
}

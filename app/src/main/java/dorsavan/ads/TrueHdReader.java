/*
 * Groups consecutive samples into chunks and reports each full chunk as one metadata entry, but
 * only once readSyncHeader has seen a matching header. A partial chunk stays pending until
 * flushChunk is called.
 */
package dorsavan.ads;

import java.io.IOException;

public final class TrueHdReader {
    public int chunkSize;
    public int flags;
    public final byte[] header = new byte[10];
    public int sampleCount;
    public int sampleSize;
    public boolean syncFound;
    public long timestampUs;

    public final void flushChunk(SampleOutput output, EncryptionData encryptionData) {
        if (this.sampleCount > 0) {
            output.sampleMetadata(this.timestampUs, this.flags, this.chunkSize, this.sampleSize, encryptionData);
            this.sampleCount = 0;
        }
    }

    public final void queueSample(SampleOutput output, long timeUs, int sampleFlags, int size, int offset, EncryptionData encryptionData) {
        Preconditions.checkState("TrueHD chunk samples must be contiguous in the sample queue.", this.sampleSize <= size + offset);
        // Samples are ignored until sync is found. The first sample of a chunk fixes its time and
        // flags, and sizes add up, so 16 samples of 100 bytes flush as one 1600-byte entry.
        if (this.syncFound) {
            int previousCount = this.sampleCount;
            this.sampleCount = previousCount + 1;
            if (previousCount == 0) {
                this.timestampUs = timeUs;
                this.flags = sampleFlags;
                this.chunkSize = 0;
            }
            this.chunkSize += size;
            this.sampleSize = offset;
            if (this.sampleCount >= 16) {
                flushChunk(output, encryptionData);
            }
        }
    }

    public final void readSyncHeader(ByteSource input) throws IOException {
        if (this.syncFound) {
            return;
        }
        byte[] bytes = this.header;
        // Peeking and then resetting leaves the read position where it was.
        input.peekFully(bytes, 0, 10);
        input.resetPeekPosition();
        // Bytes 4 to 7 must match fixed values. The mask drops the low bit of byte 7, so both 186
        // and 187 pass.
        if (bytes[4] == -8 && bytes[5] == 114 && bytes[6] == 111 && (bytes[7] & 254) == 186) {
            this.syncFound = true;
        }
    }
}

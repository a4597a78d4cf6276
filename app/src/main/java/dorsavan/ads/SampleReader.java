/*
 * Keeps the reading state for one stream: a TimeOffsetAdjuster, a PacketBuffer, end, keyframe and
 * sample flags, and three timestamps that start at a sentinel. Static helpers peek a 9-byte header
 * for a 33-bit timestamp and read big-endian ints.
 */
package dorsavan.ads;

public final class SampleReader {
    public final TimeOffsetAdjuster sampleHolder;
    public final PacketBuffer parsableBuffer;
    public boolean isEnded;
    public boolean isKeyframe;
    public boolean hasSample;

    public long lastTimeUs;
    public long firstTimeUs;
    public long pendingTimeUs;

    public SampleReader(int i) {
        this.sampleHolder = new TimeOffsetAdjuster();
        this.parsableBuffer = new PacketBuffer();
        // Long.MIN_VALUE + 1 marks a timestamp as unset, and readTimestamp returns the same value
        // when it finds no valid timestamp.
        this.lastTimeUs = -9223372036854775807L;
        this.firstTimeUs = -9223372036854775807L;
        this.pendingTimeUs = -9223372036854775807L;
    }

    public static long readTimestamp(PacketBuffer reader) {
        int iStart = reader.position;
        int bytesLeft = reader.bytesLeft();
        if (bytesLeft >= 9) {
            byte[] bArr = new byte[9];
            reader.readBytes(bArr, 0, 9);
            // Restores the start position, so the nine bytes are only peeked and a later read sees
            // them again.
            reader.setPosition(iStart);

            // Marker bits must match before the timestamp bits spread over the 9 bytes are assembled
            if ((bArr[0] & 196) == 68 && (bArr[2] & 4) == 4 && (bArr[4] & 4) == 4 && (bArr[5] & 1) == 1 && (bArr[8] & 3) == 3) {
                return ((long) ((bArr[0] & 56) >> 3) << 30) | ((long) (bArr[0] & 3) << 28) | ((long) (bArr[1] & 255) << 20) | ((long) (((bArr[2] & 248) >> 3) << 15)) | ((long) (bArr[2] & 3) << 13) | ((long) (bArr[3] & 255) << 5) | ((long) ((bArr[4] & 248) >> 3));
            }

        }

        return -9223372036854775807L;
    }

    public static final int readBigEndianInt(int i, byte[] bArr) {
        // Masking each byte with 255 stops sign extension, so bytes 0x01 0x02 0x03 0x04 give
        // 0x01020304 and 0xFF contributes 255 rather than -1.
        return (bArr[i] & 255) << 24 | (bArr[i + 1] & 255) << 16 | (bArr[i + 2] & 255) << 8 | bArr[i + 3] & 255;
    }

    public void writeEmptyPacket(ExtractorSource output) {

        parsableBuffer.reset(0, BuildInfo.EMPTY_BYTES);
        this.hasSample = true;

        output.resetPeek();
    }
}

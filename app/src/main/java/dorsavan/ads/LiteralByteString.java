/*
 * Wraps one whole byte array as a ByteString whose operations all read that array directly, always
 * starting at index 0. Reads, hashing, copying, writing and parsing cover the full array length,
 * and non-empty substrings become ByteLiteral objects built on the same array with a start offset.
 * Equality compares whole arrays when both sides are this class, compares ranges when the other
 * side is a ByteLiteral, and otherwise hands the comparison to the other string.
 */
package dorsavan.ads;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class LiteralByteString extends AbstractByteString {
    public final byte[] bytes;

    public LiteralByteString(byte[] bytes) {
        // getClass() throws NullPointerException for a null array, so every other method can
        // assume bytes is non-null.
        bytes.getClass();
        // The caller's array is stored as is and exposed through the public field, so later writes
        // to it change this string's contents.
        this.bytes = bytes;
    }

    @Override
    public final int partialHash(int hash, int offset, int length) {
        return Hashing.partialHash(hash, offset, length, this.bytes);
    }

    @Override
    public final CodedInputStream newCodedInput() {
        byte[] bytes = this.bytes;
        // The coded input spans the full array, from index 0 for bytes.length bytes.
        return CodedInputStream.newInstance(bytes, 0, bytes.length);
    }

    @Override
    public final byte byteAt(int index) {
        return this.bytes[index];
    }

    @Override
    public final int size() {
        return this.bytes.length;
    }

    @Override
    public final ByteString substringSlice(int begin, int end) {
        byte[] bytes = this.bytes;
        // checkRange's result is used as the slice length; a range such as begin 3, end 3 gives 0
        // and returns the shared EMPTY instance instead of a new object.
        int length = checkRange(begin, end, bytes.length);
        if (length == 0) {
            return ByteString.EMPTY;
        }
        return new ByteLiteral(bytes, begin, length);
    }

    /**
     * Behaves exactly like substringSlice.
     */
    @Override
    public final ByteString substring(int begin, int end) {
        byte[] bytes = this.bytes;
        int length = checkRange(begin, end, bytes.length);
        if (length == 0) {
            return ByteString.EMPTY;
        }
        return new ByteLiteral(bytes, begin, length);
    }

    @Override
    public final void copyTo(int sourceOffset, int targetOffset, int count, byte[] target) {
        // No bounds checks here; System.arraycopy throws IndexOutOfBoundsException for any range
        // outside either array.
        System.arraycopy(this.bytes, sourceOffset, target, targetOffset, count);
    }

    @Override
    public final ByteBuffer asReadOnlyByteBuffer() {
        // ByteBuffer.wrap shares the array, so the buffer blocks writes through itself but still
        // shows later changes to bytes.
        return ByteBuffer.wrap(this.bytes).asReadOnlyBuffer();
    }

    @Override
    public final void writeTo(ByteOutput byteOutput) {
        byte[] bytes = this.bytes;
        byteOutput.write(bytes, 0, bytes.length);
    }

    @Override
    public final boolean equalsOther(ByteString byteString) {
        boolean isLiteral = byteString instanceof LiteralByteString;
        byte[] bytes = this.bytes;
        if (isLiteral) {
            return Arrays.equals(bytes, ((LiteralByteString) byteString).bytes);
        }
        if (byteString instanceof ByteLiteral) {
            // A ByteLiteral is compared from its own offset 0 over this array's full length.
            return rangeEquals(byteString, 0, bytes.length);
        }
        // For any other ByteString type, the decision is handed to that type's equalsOther, with
        // this passed as the argument.
        return byteString.equalsOther(this);
    }

    // Compares the first length bytes of this string with other, starting at offset in other.
    @Override
    public final boolean rangeEquals(ByteString byteString, int offset, int length) {
        int otherSize = byteString.size();
        byte[] bytes = this.bytes;
        if (length <= otherSize) {
            int end = offset + length;
            // end is the exclusive index in other; for example, offset 2 and length 4 need
            // other.size() of at least 6.
            if (end <= byteString.size()) {
                if (byteString instanceof LiteralByteString) {
                    return ByteString.regionEquals(bytes, 0, offset, ((LiteralByteString) byteString).bytes, length);
                }
                if (byteString instanceof ByteLiteral) {
                    ByteLiteral byteLiteral = (ByteLiteral) byteString;
                    byte[] otherBytes = byteLiteral.bytes;
                    return ByteString.regionEquals(bytes, 0, byteLiteral.offset + offset, otherBytes, length);
                }
                // Fallback for other ByteString types: equal-length substrings of both sides are
                // compared with equals.
                return byteString.substring(offset, end).equals(substring(0, length));
            }
            int size = byteString.size();
            int offsetDigits = String.valueOf(offset).length();
            int lengthDigits = String.valueOf(length).length();
            int sizeDigits = String.valueOf(size).length();
            // The capacity fits the message exactly: offset 5, length 10 and size 12 give
            // 1+24+2+2+2 = 31, which is the length of "Ran off end of other: 5, 10, 12".
            StringBuilder builder = new StringBuilder(offsetDigits + 24 + lengthDigits + 2 + sizeDigits);
            StringAppends.appendParts(builder, "Ran off end of other: ", offset, ", ", length);
            com.facebook.c0.j(StringBuilders.appendToString(builder, ", ", size));
            return false;
        }
        int lengthDigits = String.valueOf(length).length();
        int size = bytes.length;
        // This branch is reached when length exceeds other's size; the capacity hint is the two
        // digit counts plus 18, and length and this array's size are passed along with it.
        RangeErrors.lengthTooLarge(lengthDigits + 18 + String.valueOf(size).length(), length, size);
        return false;
    }
}

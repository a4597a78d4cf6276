/*
 * Reads and writes primitive values at raw offsets inside an object through sun.misc.Unsafe.
 * Doubles and floats are stored as their long and int bit patterns, so a value written with one
 * method reads back through its matching reader. Booleans and bytes go to UnsafeBytes helpers
 * picked by its bigEndian flag. The readers take the offset first and the target second, while the
 * writers take the target first.
 */
package dorsavan.ads;

import sun.misc.Unsafe;

public final class UnsafeMemoryAccessor extends MemoryAccess {
    public UnsafeMemoryAccessor(Unsafe unsafe) {
        super(unsafe);
    }

    @Override // dorsavan.ads.MemoryAccess
    public final double readDouble(long offset, Object target) {
        // The stored long bits become a double, so bits 0x3FF0000000000000 read back as 1.0.
        return Double.longBitsToDouble(unsafe.getLong(target, offset));
    }

    @Override // dorsavan.ads.MemoryAccess
    public final float readFloat(long offset, Object target) {
        return Float.intBitsToFloat(unsafe.getInt(target, offset));
    }

    @Override // dorsavan.ads.MemoryAccess
    public final void writeBoolean(Object target, long offset, boolean value) {
        if (UnsafeBytes.bigEndian) {
            // true is stored as byte 1 and false as byte 0, using the same endian helper that
            // writeByte would use.
            UnsafeBytes.putByteBigEndian(target, offset, value ? (byte) 1 : 0);
        } else {
            UnsafeBytes.putByteLittleEndian(target, offset, value ? (byte) 1 : 0);
        }
    }

    @Override // dorsavan.ads.MemoryAccess
    public final void writeByte(Object target, long offset, byte value) {
        if (UnsafeBytes.bigEndian) {
            UnsafeBytes.putByteBigEndian(target, offset, value);
        } else {
            UnsafeBytes.putByteLittleEndian(target, offset, value);
        }
    }

    @Override // dorsavan.ads.MemoryAccess
    public final void writeDouble(Object target, long offset, double value) {
        unsafe.putLong(target, offset, Double.doubleToLongBits(value));
    }

    @Override // dorsavan.ads.MemoryAccess
    public final void writeFloat(Object target, long offset, float value) {
        unsafe.putInt(target, offset, Float.floatToIntBits(value));
    }

    @Override // dorsavan.ads.MemoryAccess
    public final boolean readBoolean(long offset, Object target) {
        // Uses the same bigEndian flag as writeBoolean, so a read picks the helper that matches
        // the one that wrote the byte.
        if (UnsafeBytes.bigEndian) {
            return UnsafeBytes.getBooleanBigEndian(offset, target);
        }
        return UnsafeBytes.getBooleanLittleEndian(offset, target);
    }
}

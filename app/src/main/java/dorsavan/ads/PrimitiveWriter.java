/*
 * Encodes one named primitive value into the owning tree encoder as a literal element stored under
 * name. Mode 1, set by the two-argument constructor, writes byte, short, int and long values as
 * unsigned decimal strings. Mode 0 tags strings with the given type descriptor. Any call a mode
 * does not handle itself falls back to the base encoder.
 */
package dorsavan.ads;

public final class PrimitiveWriter extends EncoderBase {
    /**
     * 0 or 1, fixed by whichever constructor was used; each override switches on it.
     */
    public final int mode;
    public final TreeEncoder owner;
    public final String name;
    /**
     * Holds the serializer module in mode 1 and the type descriptor in mode 0.
     */
    public final Object value;

    public PrimitiveWriter(TreeEncoder encoder, String str) {
        super();
        this.mode = 1;
        this.owner = encoder;
        this.name = str;
        this.value = encoder.format.module;
    }

    public PrimitiveWriter(TreeEncoder encoder, String str, TypeDescriptor descriptor) {
        super();
        this.mode = 0;
        this.owner = encoder;
        this.name = str;
        this.value = descriptor;
    }

    @Override
    public void encodeInt(int i) {
        switch (this.mode) {
            case 1:
                // Masking widens the int to its unsigned 32-bit value, so -1 is written as
                // 4294967295.
                emitString(Long.toString(i & 4294967295L, 10));
                return;
            default:
                super.encodeInt(i);
                return;
        }
    }

    @Override
    public void encodeString(String str) {
        switch (this.mode) {
            case 0:
                // Throws NullPointerException on a null string before anything is stored.
                str.getClass();
                LiteralValue literal = new LiteralValue(str, false, (TypeDescriptor) this.value);
                TreeEncoder encoder = this.owner;
                encoder.putElement(this.name, literal);
                return;
            default:
                super.encodeString(str);
                return;
        }
    }

    /**
     * Both modes return the owner format's module; mode 1 returns the reference taken at
     * construction.
     */
    @Override
    public final SerializerModule getModule() {
        switch (this.mode) {
            case 0:
                return this.owner.format.module;
            default:
                return (SerializerModule) this.value;
        }
    }

    @Override
    public void encodeByte(byte b) {
        switch (this.mode) {
            case 1:
                // Unsigned form: byte -1 becomes "255".
                emitString(String.valueOf(b & 255));
                return;
            default:
                super.encodeByte(b);
                return;
        }
    }

    @Override
    public void encodeLong(long number) {
        String text;
        switch (this.mode) {
            case 1:
                if (number == 0) {
                    text = "0";
                } else if (number > 0) {
                    text = Long.toString(number, 10);
                } else {
                    // Negative values are written as their unsigned decimal form
                    char[] digits = new char[64];
                    // An unsigned shift followed by division by 5 gives the unsigned value divided
                    // by 10 without overflow. For -1 the quotient is 1844674407370955161, the last
                    // digit works out to 5, and the text is 18446744073709551615.
                    long quotient = (number >>> 1) / 5;
                    long radix = 10;
                    int pos = 63;
                    digits[63] = Character.forDigit((int) (number - quotient * radix), 10);
                    for (; quotient > 0; quotient /= radix) {
                        pos--;
                        digits[pos] = Character.forDigit((int) (quotient % radix), 10);
                    }
                    text = new String(digits, pos, 64 - pos);
                }
                emitString(text);
                return;
            default:
                super.encodeLong(number);
                return;
        }
    }

    public void emitString(String str) {
        // Same null check as encodeString, but this literal carries no type descriptor.
        str.getClass();
        LiteralValue literal = new LiteralValue(str, false, null);
        TreeEncoder encoder = this.owner;
        encoder.putElement(this.name, literal);
    }

    @Override
    public void encodeShort(short s) {
        switch (this.mode) {
            case 1:
                // Unsigned form: short -1 becomes "65535".
                emitString(String.valueOf(s & 65535));
                return;
            default:
                super.encodeShort(s);
                return;
        }
    }
}

/*
 * Growable bit sequence packed into int words, with bit i kept in words[i / 32] at position i %
 * 32, counted from the least significant end. appendBit and appendBits grow storage through
 * ensureCapacity and advance size. getBit, equals, hashCode and toString read the bits back.
 */
package dorsavan.ads;

import java.util.Arrays;

public final class BitVector implements Cloneable {
    /**
     * Number of bits appended; storage bits at or beyond it stay zero.
     */
    public int size;
    public int[] words;

    public BitVector() {
        this.size = 0;
        this.words = new int[1];
    }

    @Override
    public final Object clone() {
        int[] clonedWords = (int[]) this.words.clone();
        int oldSize = this.size;
        BitVector clone = new BitVector(0);
        clone.words = clonedWords;
        clone.size = oldSize;
        return clone;
    }

    public final int getSizeInBytes() {
        return (this.size + 7) / 8;
    }

    public final void ensureCapacity(int i) {
        // Grows to exactly enough words for i bits, so i = 33 gives 2 words; existing words are
        // copied and the new ones are zero.
        if (i > (this.words).length << 5) {
            int[] newWords = new int[(i + 31) / 32];
            System.arraycopy(this.words, 0, newWords, 0, (this.words).length);
            this.words = newWords;
        }

    }

    public final void appendBit(boolean z) {
        this.ensureCapacity(this.size + 1);
        if (z) {
            int[] w = this.words;
            int idx = this.size / 32;
            // Zero bits need no write, because unused storage is already zero.
            w[idx] = w[idx] | 1 << (this.size & 31);
        }

        ++this.size;
    }

    public final void appendBits(int value, int numBits) {
        if (numBits >= 0 && numBits <= 32) {
            this.ensureCapacity(this.size + numBits);

            // Appends from bit numBits-1 down to bit 0, so appendBits(5, 3) adds 1, 0, 1 in that
            // order.
            for (int i = numBits; i > 0; --i) {
                boolean bit = (value >> (i - 1) & 1) == 1;
                this.appendBit(bit);
            }

        } else {
            throw new IllegalArgumentException("Num bits must be between 0 and 32");
        }
    }

    public final boolean getBit(int index) {
        // The index is not checked against size; an index past the words array throws
        // ArrayIndexOutOfBoundsException.
        return (int) (this.words[index / 32] & 1 << (index & 31)) != 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof BitVector)) {
            return false;
        } else {
            BitVector other = (BitVector) obj;
            return this.size == other.size && Arrays.equals(this.words, other.words);
        }
    }

    @Override
    public final int hashCode() {
        return this.size * 31 + Arrays.hashCode(this.words);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder(this.size / 8 + this.size + 1);

        for (int index = 0; index < this.size; ++index) {
            // A space comes before every group of eight bits, including the first group, so bits
            // 1,0,1 print as " X.X".
            if ((index & 7) == 0) {
                builder.append(' ');
            }

            char bitChar = this.getBit(index) ? 'X' : '.';
            builder.append(bitChar);
        }

        return builder.toString();
    }

    // Leaves the fields unset; clone() fills them in.
    public BitVector(int i) {}
}

/*
 * Wraps a byte array with value semantics: equals and hashCode compare contents, and concat builds
 * a new instance. copyFrom and toByteArray copy the array at the boundary. The public constructor
 * stores the given array as is, so a caller that keeps a reference to that array can still change
 * the contents; copyFrom avoids this.
 */
package dorsavan.ads;

import java.nio.charset.Charset;
import java.util.Arrays;

public final class ByteString {
   /**
    * Shared zero-length instance; its array has no elements, so nothing written through it can
    * change what it holds.
    */
   public static final ByteString EMPTY = new ByteString(new byte[0]);
   public final byte[] bytes;

   public ByteString(byte[] bytes) {
      this.bytes = bytes;
   }

   /**
    * Copies the source so later writes to it do not reach the new instance; a zero-length source
    * gets a fresh empty array.
    */
   public static ByteString copyFrom(byte[] source) {
      int length = source.length;
      byte[] copy;
      if (length == 0) {
         copy = new byte[0];
      } else {
         copy = new byte[length];
         System.arraycopy(source, 0, copy, 0, length);
      }

      return new ByteString(copy);
   }

   public static int maskByte(byte value) {
      int[] parts = {};
      int p0 = parts[0];
      int p1 = parts[1];
      int p2 = parts[2];
      int p3 = parts[3];
      int p4 = parts[4];
      int p5 = parts[5];
      int p6 = parts[6];
      int p7 = parts[7];
      int mixed = BitMixer.mix(p1 & ~p0 | p2, p0 & p3 | p4, p5, p6);
      return value & (p7 % 837626799 ^ mixed);
   }

   /**
    * Returns a new array on each call, so changes to the returned array do not reach this
    * instance.
    */
   public byte[] toByteArray() {
      int length = this.bytes.length;
      if (length == 0) {
         return new byte[0];
      } else if (length == 0) {
         return new byte[0];
      } else {
         byte[] copy = new byte[length];
         System.arraycopy(this.bytes, 0, copy, 0, length);
         return copy;
      }
   }

   public byte byteAt(int index) {
      int length = this.bytes.length;
      // One test covers both bounds. With length 4, index 4 gives 4 - 5 = -1, and index -1 ORs in
      // the sign bit, so either case makes the value negative; valid indexes 0 to 3 leave it
      // non-negative.
      if ((length - (index + 1) | index) < 0) {
         // Negative indexes get a message built from the index alone; indexes that are too large
         // also report the length.
         if (index < 0) {
            int capacity = TextSizes.plusDigits(index, 11);
            String message = new StringBuilder(capacity).append(Strings.decode("")).append(index).toString();
            throw new ArrayIndexOutOfBoundsException(message);
         }
         int capacity = TextSizes.plusDigits(length, TextSizes.plusDigits(index, 18));
         StringBuilder builder = new StringBuilder(capacity);
         String prefix = Strings.decode("");
         String separator = Strings.decode("");
         String message = builder.append(prefix).append(index).append(separator).append(length).toString();
         throw new ArrayIndexOutOfBoundsException(message);
      } else {
         return this.bytes[index];
      }
   }

   public String asString() {
      return new String(this.bytes, 0, this.bytes.length, Charset.forName(Strings.decode("")));
   }

   /**
    * The combined array is copied once more by copyFrom; joining two empty instances yields a new
    * empty instance rather than EMPTY itself.
    */
   public ByteString concat(ByteString other) {
      byte[] otherBytes = other.bytes;
      int otherLength = otherBytes.length;
      byte[] ownBytes = this.bytes;
      int ownLength = ownBytes.length;
      byte[] combined = new byte[ownLength + otherLength];
      System.arraycopy(ownBytes, 0, combined, 0, ownLength);
      System.arraycopy(otherBytes, 0, combined, ownLength, otherLength);
      return copyFrom(combined);
   }

   @Override
   public boolean equals(Object other) {
      // Any object that is not a ByteString, including null, is unequal.
      if (other instanceof ByteString) {
         ByteString otherString = (ByteString) other;
         return Arrays.equals(this.bytes, otherString.bytes);
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Hashes the array contents, matching equals, so instances holding equal bytes give the same
      // hash.
      return Integer.hashCode(Arrays.hashCode(this.bytes));
   }

   @Override
   public String toString() {
      int[] parts = {};
      int p0 = parts[0];
      int p1 = parts[1];
      int p2 = parts[2];
      int p3 = parts[3];
      int p4 = parts[4];
      int p5 = parts[5];
      int p6 = parts[6];
      int p7 = parts[7];
      int mixed = BitMixer.mix(p1 & ~p0 | p2, p0 & p3 | p4, p5, p6);
      int offset = p7 % 981766422;
      String text = Arrays.toString(this.bytes);
      int capacity = String.valueOf(text).length() + (offset ^ mixed);
      return new StringBuilder(capacity).append(Strings.decode("")).append(text).append(Strings.decode(""))
            .toString();
   }
}

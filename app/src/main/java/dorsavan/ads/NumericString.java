/*
 * Keeps a number as its decimal text and parses that text again on every value request. Equality
 * and hashing go by the exact text, so "1" and "1.0" are not equal.
 */
package dorsavan.ads;

import java.math.BigDecimal;

public final class NumericString extends Number {
    public final String text;

    public NumericString(String str) {
        this.text = str;
    }

    @Override
    public final double doubleValue() {
        return Double.parseDouble(this.text);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof NumericString) {
            return this.text.equals(((NumericString) obj).text);
        }
        return false;
    }

    @Override
    public final float floatValue() {
        return Float.parseFloat(this.text);
    }

    public final int hashCode() {
        return this.text.hashCode();
    }

    @Override
    public final int intValue() {
        String str = this.text;
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException unused) {
            // Text too large for an int but valid as a long, such as "3000000000", is cast down
            // and wraps to -1294967296. Text with a fraction, like "1.5", fails both parses and
            // reaches BigDecimal, which gives 1.
            try {
                return (int) Long.parseLong(str);
            } catch (NumberFormatException unused2) {
                return new BigDecimal(str).intValue();
            }
        }
    }

    @Override
    public final long longValue() {
        String str = this.text;
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException unused) {
            // A fraction makes the long parse fail, so "2.9" becomes 2 through BigDecimal. Text
            // BigDecimal cannot read throws NumberFormatException.
            return new BigDecimal(str).longValue();
        }
    }

    public final String toString() {
        return this.text;
    }
}

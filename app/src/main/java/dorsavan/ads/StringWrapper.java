/*
 * Wraps a non-null string so that it compares, hashes and prints exactly like the string itself.
 */
package dorsavan.ads;

public final class StringWrapper {
    public final String value;

    public StringWrapper(String str) {
        // Null is rejected here with a NullPointerException, so hashCode and toString can use
        // value without checking it.
        str.getClass();
        this.value = str;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StringWrapper)) {
            return false;
        } else {
            return kotlin.jvm.internal.Intrinsics.areEqual(this.value, ((StringWrapper) obj).value);
        }
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public String toString() {
        return this.value;
    }
}

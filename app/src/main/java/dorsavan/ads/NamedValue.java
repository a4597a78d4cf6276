/*
 * Pairs a name with a FieldValue; both references are final and set once by the constructor.
 */
package dorsavan.ads;

public final class NamedValue {
    public final String name;
    public final FieldValue value;

    public NamedValue(String name, FieldValue value) {
        this.name = name;
        this.value = value;
    }
}

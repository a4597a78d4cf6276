/*
 * Declares a field's wire tag and integer encoding, DEFAULT unless given.
 */
package dorsavan.ads;

public @interface ProtoFieldSpec {
    int tag();

    IntEncoding intEncoding() default IntEncoding.DEFAULT;
}

/*
 * An IllegalArgumentException subtype that only passes its message to the superclass.
 */
package dorsavan.ads;

public final class InvalidAdRequestException extends IllegalArgumentException {
    public InvalidAdRequestException(String str) {
        super(str);
    }
}

/*
 * Builds a cipher object from a bit-length string; the JCE lookup exceptions are declared for
 * implementations to throw.
 */
package dorsavan.ads;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public interface CipherFactory {
    Object createCipher(String bitLengthString) throws NoSuchAlgorithmException, NoSuchPaddingException;
}

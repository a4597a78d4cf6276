/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package dorsavan.ads;

public final class ConfigurationException extends RuntimeException {

    public ConfigurationException(String message) {
        super(message);
    }
}

package adsmanager.core.configuration;

/**
 * Closed class hierarchy representing configuration retrieval errors.
 *
 * Provides type-safe error handling with descriptive error information
 * for different failure scenarios in the configuration pipeline.
 */
public abstract class ConfigError extends Exception {

    /**
     * Network-related configuration error.
     *
     *
     * @param cause The encapsulated exception that caused this error.
     *
     */
    public static final class NetworkError extends ConfigError {
        public NetworkError(Throwable cause) {
            // The message is fixed. The underlying failure is kept only as the cause.
            super("Network error", cause);
        }
    }

    /**
     * Configuration data not found error.
     *
     *
     * @param cmError The CM-specific error
     *
     */
    public static final class NotFound extends ConfigError {
        private final String cmError;

        public NotFound(String cmError) {
            // A null cmError still builds, giving the message "Configuration not found: null".
            super("Configuration not found: " + cmError);
            this.cmError = cmError;
        }
        public String getCmError() { return cmError; }
    }

    /**
     * API response error.
     *
     *
     * @param message The error message from the API
     *
     */
    public static final class ApiResponseError extends ConfigError {
        public ApiResponseError(String message) {
            super("API response error: " + message);
        }
    }

    /**
     * Decoding error.
     *
     *
     * @param cause The encapsulated decoding exception
     *
     */
    public static final class DecodingError extends ConfigError {
        public DecodingError(Throwable cause) {
            super("Decoding error", cause);
        }
    }

    /**
     * No data error.
     *
     * Used when no configuration data was received.
     */
    public static final class NoData extends ConfigError {
        /**
         * A single shared instance, since this error carries no data of its own.
         */
        public static final ConfigError.NoData INSTANCE = new ConfigError.NoData();

        private NoData() {
            super("No data received");
        }
    }

    /**
     * Private constructors mean only the classes nested in this file can extend ConfigError, which
     * keeps the hierarchy closed.
     */
    private ConfigError(String message) {
        super(message, null);
    }

    private ConfigError(String message, Throwable cause) {
        super(message, cause);
    }

}

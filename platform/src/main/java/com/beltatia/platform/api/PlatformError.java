package com.beltatia.platform.api;

/**
 * Common shape for platform errors, exposing only a message.
 */
public interface PlatformError {
    String getMessage();
}

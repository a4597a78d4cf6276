package com.beltatia.platform.services.analytics.topaz;

/** The store platform that the analytics header names. */
public enum SupportedPlatforms {
    GOOGLE
}

package com.beltatia.platform.services.analytics.zip;

/** Compresses an upload body; null when compressing fails. */
public interface Zip {
    byte[] zip(byte[] bytesToCompress);
}

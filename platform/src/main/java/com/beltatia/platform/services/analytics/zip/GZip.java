/*
 * Compresses a byte array to GZIP format in memory for the Zip interface, returning the compressed
 * bytes, or null after logging a warning when the stream throws an IOException.
 */
package com.beltatia.platform.services.analytics.zip;

import com.eldatec.libs.core.Logger;
import com.beltatia.platform.services.analytics.topaz.DataPointHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

public class GZip implements Zip {
    /**
     * Android API level that getApiLevel() is compared against.
     */
    private static final int ANDROID_VERSION_KITKAT = 19;

    @Override
    public byte[] zip(byte[] bytesToCompress) {
        GZIPOutputStream compressor = null;
        
        try {
            // The starting buffer is sized to the input length and grows if the output is larger;
            // a null input throws NullPointerException here, which is not caught.
            final ByteArrayOutputStream output = new ByteArrayOutputStream(bytesToCompress.length);
            compressor = new GZIPOutputStream(output);
            compressor.write(bytesToCompress);
            // finish() writes the GZIP trailer; without it toByteArray would return truncated
            // data.
            compressor.finish();
            
            // Below KitKat the stream is flushed explicitly after finishing
            if (DataPointHelper.getApiLevel() < GZip.ANDROID_VERSION_KITKAT) {
                compressor.flush();
            }

            return output.toByteArray();
        } catch (UnsupportedEncodingException e) {
            // This catch must come before the IOException catch because
            // UnsupportedEncodingException is its subclass.
            Logger.warn(GZip.class, "GZIP failed: UnsupportedEncodingException when compressing", e);
        } catch (IOException e) {
            Logger.warn(GZip.class, "GZIP failed: IOException when compressing", e);
        } finally {
            if (compressor != null) {
                try {
                    // Runs even after a successful return, and a failure here is only logged, so
                    // the bytes already returned are kept.
                    compressor.close();
                } catch (IOException e) {
                    Logger.warn(GZip.class, "GZIP failed: IOException when closing compression stream", e);
                }
            }
        }
        
        // If we got here, we encountered an exception (and logged something about it)
        return null;
    }
}

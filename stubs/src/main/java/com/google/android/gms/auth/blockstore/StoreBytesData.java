// Stand-in for Play Services' Block Store StoreBytesData (play-services-auth-blockstore, a
// Google-only AAR): the bytes to store and their key.
package com.google.android.gms.auth.blockstore;

public class StoreBytesData {
    private final byte[] bytes;
    private final String key;

    private StoreBytesData(byte[] bytes, String key) {
        this.bytes = bytes;
        this.key = key;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getKey() {
        return key;
    }

    public static class Builder {
        private byte[] bytes;
        private String key;

        public Builder setBytes(byte[] bytes) {
            this.bytes = bytes;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        /** The stand-in has no cloud to back up to, so the choice changes nothing. */
        public Builder setShouldBackupToCloud(boolean shouldBackupToCloud) {
            return this;
        }

        public StoreBytesData build() {
            return new StoreBytesData(bytes, key);
        }
    }
}

// Stand-in for Play Services' Block Store RetrieveBytesResponse (play-services-auth-blockstore, a
// Google-only AAR): the entries found, by key.
package com.google.android.gms.auth.blockstore;

import java.util.Map;

public class RetrieveBytesResponse {
    private final Map<String, BlockstoreData> blockstoreDataMap;

    RetrieveBytesResponse(Map<String, BlockstoreData> blockstoreDataMap) {
        this.blockstoreDataMap = blockstoreDataMap;
    }

    public Map<String, BlockstoreData> getBlockstoreDataMap() {
        return blockstoreDataMap;
    }

    public static class BlockstoreData {
        private final byte[] bytes;

        BlockstoreData(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] getBytes() {
            return bytes;
        }
    }
}

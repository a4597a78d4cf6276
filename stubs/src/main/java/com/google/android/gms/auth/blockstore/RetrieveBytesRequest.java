// Stand-in for Play Services' Block Store RetrieveBytesRequest (play-services-auth-blockstore, a
// Google-only AAR): the keys to read, or all of the app's entries.
package com.google.android.gms.auth.blockstore;

import java.util.ArrayList;
import java.util.List;

public class RetrieveBytesRequest {
    private final List<String> keys;
    private final boolean retrieveAll;

    private RetrieveBytesRequest(List<String> keys, boolean retrieveAll) {
        this.keys = keys;
        this.retrieveAll = retrieveAll;
    }

    public List<String> getKeys() {
        return keys;
    }

    public boolean getRetrieveAll() {
        return retrieveAll;
    }

    public static class Builder {
        private List<String> keys = new ArrayList<>();
        private boolean retrieveAll;

        public Builder setKeys(List<String> keys) {
            this.keys = new ArrayList<>(keys);
            return this;
        }

        public Builder setRetrieveAll(boolean retrieveAll) {
            this.retrieveAll = retrieveAll;
            return this;
        }

        public RetrieveBytesRequest build() {
            return new RetrieveBytesRequest(keys, retrieveAll);
        }
    }
}

// Stand-in for Play Services' Block Store DeleteBytesRequest (play-services-auth-blockstore, a
// Google-only AAR): the keys to delete, or all of the app's entries.
package com.google.android.gms.auth.blockstore;

import java.util.ArrayList;
import java.util.List;

public class DeleteBytesRequest {
    private final List<String> keys;
    private final boolean deleteAll;

    private DeleteBytesRequest(List<String> keys, boolean deleteAll) {
        this.keys = keys;
        this.deleteAll = deleteAll;
    }

    public List<String> getKeys() {
        return keys;
    }

    public boolean getDeleteAll() {
        return deleteAll;
    }

    public static class Builder {
        private List<String> keys = new ArrayList<>();
        private boolean deleteAll;

        public Builder setKeys(List<String> keys) {
            this.keys = new ArrayList<>(keys);
            return this;
        }

        public Builder setDeleteAll(boolean deleteAll) {
            this.deleteAll = deleteAll;
            return this;
        }

        public DeleteBytesRequest build() {
            return new DeleteBytesRequest(keys, deleteAll);
        }
    }
}

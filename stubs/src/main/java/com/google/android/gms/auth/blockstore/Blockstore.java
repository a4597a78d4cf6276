// Stand-in for Play Services' Block Store (play-services-auth-blockstore, a Google-only AAR). The
// device service keeps an app's entries across reinstalls and restores them to a new device; this
// stand-in keeps them in memory for the life of the process, which is what a run or a test sees.
package com.google.android.gms.auth.blockstore;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Blockstore {
    private static final Map<String, byte[]> entries = new LinkedHashMap<>();

    private Blockstore() {
    }

    public static BlockstoreClient getClient(Context context) {
        return new BlockstoreClient() {
            @Override
            public Task<Integer> storeBytes(StoreBytesData data) {
                synchronized (entries) {
                    entries.put(data.getKey(), data.getBytes().clone());
                }
                return Tasks.forResult(data.getBytes().length);
            }

            @Override
            public Task<RetrieveBytesResponse> retrieveBytes(RetrieveBytesRequest request) {
                Map<String, RetrieveBytesResponse.BlockstoreData> found = new HashMap<>();
                synchronized (entries) {
                    for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                        if (request.getRetrieveAll() || request.getKeys().contains(entry.getKey())) {
                            found.put(entry.getKey(), new RetrieveBytesResponse.BlockstoreData(entry.getValue().clone()));
                        }
                    }
                }
                return Tasks.forResult(new RetrieveBytesResponse(found));
            }

            @Override
            public Task<Boolean> deleteBytes(DeleteBytesRequest request) {
                synchronized (entries) {
                    int before = entries.size();
                    if (request.getDeleteAll()) entries.clear();
                    else entries.keySet().removeAll(request.getKeys());
                    return Tasks.forResult(entries.size() < before);
                }
            }
        };
    }
}

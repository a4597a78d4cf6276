/*
 * Wraps the Play services Block Store client as a string key-value store scoped by the app's
 * package name. Public calls add a package-name prefix to keys, then the private internal methods
 * build Block Store requests, log the outcome and return the client's Task. clear() and get() both
 * start by retrieving every stored entry: clear() then deletes the returned keys, and get()
 * decodes the bytes into strings and strips the prefix from each key.
 */
package com.melvanex;

import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.blockstore.Blockstore;
import com.google.android.gms.auth.blockstore.BlockstoreClient;
import com.google.android.gms.auth.blockstore.DeleteBytesRequest;
import com.google.android.gms.auth.blockstore.RetrieveBytesRequest;
import com.google.android.gms.auth.blockstore.RetrieveBytesResponse;
import com.google.android.gms.auth.blockstore.StoreBytesData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class WildlifeBlockStore {
    private static final String TAG = "WildlifeBlockStore";

    private final BlockstoreClient blockstoreClient;
    /**
     * The package name plus a dot, so a package "a.b" gives the prefix "a.b." and the key "k" is
     * stored as "a.b.k".
     */
    private final String keyPrefix;

    public WildlifeBlockStore(ContextWrapper contextWrapper) {
        if (contextWrapper == null) {
            // No instance exists without a client and prefix.
            throw new IllegalArgumentException("Invalid context wrapper: null");
        }

        blockstoreClient = Blockstore.getClient(contextWrapper);
        keyPrefix = contextWrapper.getPackageName() + ".";
    }

    @NonNull
    private String wrapKey(String key) {
        return keyPrefix + key;
    }

    @NonNull
    private String unwrapKey(String key) {
        // Keys without the prefix are returned unchanged rather than rejected.
        if (key.startsWith(keyPrefix)) {
            return key.substring(keyPrefix.length());
        }
        return key;
    }

    @NonNull
    private List<String> wrapKeys(Collection<String> keys) {
        ArrayList<String> prefixedKeys = new ArrayList<>();
        for (String key : keys) {
            prefixedKeys.add(wrapKey(key));
        }
        return prefixedKeys;
    }

    public Task<Boolean> clear() {
        ArrayList<String> keys = new ArrayList<>();

        // An empty key list together with setRetrieveAll(true) asks for every entry, so the later
        // delete covers stored keys whatever their prefix.
        RetrieveBytesRequest request = new RetrieveBytesRequest.Builder().setKeys(keys).setRetrieveAll(true).build();

        return blockstoreClient.retrieveBytes(request).continueWithTask(this::continueClear);
    }

    public Task<Boolean> delete(Collection<String> keys) {
        List<String> prefixedKeys = wrapKeys(keys);
        return deleteInternal(prefixedKeys);
    }

    public Task<Map<String, String>> get() {
        return getInternal();
    }

    /**
     * The Task's result is whatever storeBytes reports, and the completion log treats that value
     * as the byte count.
     */
    public Task<Integer> set(String key, String value) {
        String prefixedKey = wrapKey(key);
        return setInternal(prefixedKey, value);
    }

    private Task<Boolean> deleteInternal(List<String> keys) {
        new ArrayList();

        Objects.requireNonNull(keys, "Keys cannot be set to null");
        // setDeleteAll(false) limits deletion to the listed keys. The listener only logs, so
        // callers receive the same Task and see any failure through it.
        DeleteBytesRequest request = new DeleteBytesRequest.Builder().setKeys(keys).setDeleteAll(false).build();

        return blockstoreClient.deleteBytes(request).addOnCompleteListener((task) -> {
            if (task.isSuccessful()) {
                Log.d(TAG, "Deleted keys: " + task.getResult());
            } else {
                Log.e(TAG, "Failed to delete keys", task.getException());
            }
        });
    }

    private Task<Map<String, String>> getInternal() {
        List<String> keys = new ArrayList<>();

        RetrieveBytesRequest request = new RetrieveBytesRequest.Builder().setKeys(keys).setRetrieveAll(true).build();

        // The listener only logs, and continueWithTask is attached to the same retrieve Task. A
        // failed retrieve therefore still reaches continueGetInternal, where getResult throws and
        // the returned Task fails.
        return blockstoreClient.retrieveBytes(request).addOnCompleteListener((task) -> {
            if (task.isSuccessful()) {
                Log.d(TAG, "Read keys: " + Collections.unmodifiableMap(task.getResult().getBlockstoreDataMap()).size());
            } else {
                Log.e(TAG, "Failed to read keys", task.getException());
            }
        }).continueWithTask(this::continueGetInternal);
    }

    private Task<Integer> setInternal(String key, String value) {
        // Strings cannot be stored on BlockStore, only bytes.

            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);

        // Start a request to store in BlockStore.
        if (TextUtils.isEmpty(key)) throw new IllegalArgumentException("key cannot be null or empty");
        // Every value is stored with cloud backup requested, as UTF-8 bytes that match the
        // decoding in continueGetInternal.
        StoreBytesData request = new StoreBytesData.Builder().setKey(key).setShouldBackupToCloud(true).setBytes(bytes).build();

        return blockstoreClient.storeBytes(request).addOnCompleteListener((task) -> {
            if (task.isSuccessful()) {
                Log.d(TAG, "Stored key " + key + " with " + task.getResult() + " bytes");
            } else {
                Log.e(TAG, "Failed to store keys", task.getException());
            }
        });
    }

    private Task continueClear(Task task) throws Exception {
        // The retrieved keys still carry their stored prefix, so they go to deleteInternal as they
        // are and are not wrapped a second time. An empty store yields an empty key list.
        RetrieveBytesResponse result = (RetrieveBytesResponse) task.getResult();

        Map<String, RetrieveBytesResponse.BlockstoreData> map = Collections.unmodifiableMap(result.getBlockstoreDataMap());

        List<String> keys = new ArrayList<>(map.keySet());

        return deleteInternal(keys);
    }

    private Task continueGetInternal(Task task) throws Exception {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, RetrieveBytesResponse.BlockstoreData> dataEntry : Collections.unmodifiableMap(((RetrieveBytesResponse) task.getResult()).getBlockstoreDataMap()).entrySet()) {
            // Entries whose value is null are skipped, so those keys are absent from the returned
            // map.
            if (dataEntry.getValue() != null) {
                // String are represented as byte array.
                String unwrappedKey = unwrapKey(dataEntry.getKey());
                String value = new String(dataEntry.getValue().getBytes(), StandardCharsets.UTF_8);

                // Two stored keys that unwrap to the same name, such as "a.b.k" and "k" under the
                // prefix "a.b.", collide here, and the one that comes later in iteration order
                // wins.
                result.put(unwrappedKey, value);
            }
        }
        // The map is already built at this point, so it is wrapped in a Task that is already
        // complete.
        return Tasks.forResult(result);
    }
}

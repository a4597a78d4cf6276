package com.beltatia.platform.utilities.filestorage;

import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.api.PlatformBindingApi;

import dorsavan.ads.tb2;

/**
 * Persists objects to named slots.
 */
@PlatformBindingApi
public interface FileStorage {

    /**
     * Loads the object previously saved to [slot].
     *
     * @return `Success(object)`, or `Success(null)` if the slot has never been written.
     */
    <T> Outcome<T, FileStorageFailure> load(String slot, Class<T> type);

    /** Saves [object] to [slot], replacing any existing value. */
    <T> Outcome<tb2, FileStorageFailure> save(String slot, T object);

    /** Deletes [slot]. Deleting a slot that does not exist succeeds. */
    Outcome<tb2, FileStorageFailure> delete(String slot);
}

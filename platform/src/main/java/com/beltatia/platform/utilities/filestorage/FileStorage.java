package com.beltatia.platform.utilities.filestorage;

import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.api.PlatformBindingApi;

import kotlin.Unit;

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
    <T> Outcome<Unit, FileStorageFailure> save(String slot, T object);

    /** Deletes [slot]. Deleting a slot that does not exist succeeds. */
    Outcome<Unit, FileStorageFailure> delete(String slot);
}

package com.beltatia.platform.utilities.keyvaluestorage;

import com.beltatia.platform.api.Outcome;

import kotlin.Unit;

/**
 * Stores [String] and [Int] values by key.
 */
public interface KeyValueStorage {

    /**
     * Clears the value for all keys.
     *
     * @return `Success` if the value was successfully cleared.
     */
    Outcome<Unit, KeyValueStorageFailure> clearKeys();

    /**
     * Deletes the value for [key].
     *
     * @return `Success` if the value was successfully deleted.
     */
    Outcome<Unit, KeyValueStorageFailure> deleteKey(String key);

    /**
     * Retrieves the [Int] value for a [key].
     *
     * @return `Success` if the value was successfully retrieved.
     *
     * Also returns a `Success` outcome with the [defaultValue] if the key is not found.
     *
     * `Failure` if the value cannot be retrieved.
     */
    Outcome<Integer, KeyValueStorageFailure> getInt(String key, int defaultValue);

    /**
     * Retrieves the [String] value for a [key].
     *
     * @return `Success` if the value was successfully retrieved.
     *
     * Also returns a `Success` outcome with `null` if the key is not found.
     *
     * `Failure` if the value cannot be retrieved.
     */
    Outcome<String, KeyValueStorageFailure> getString(String key);

    /**
     * Returns `true` if [key] exists in the storage.
     */
    boolean hasKey(String key);

    /**
     * Stores an [Int] [value] for a [key].
     *
     * @return A `Success` outcome if the value was successfully stored, a `Failure` otherwise.
     */
    Outcome<Unit, KeyValueStorageFailure> setInt(String key, int value);

    /**
     * Stores a [String] [value] for a [key].
     *
     * @return A `Success` outcome if the value was successfully stored, a `Failure` otherwise.
     */
    Outcome<Unit, KeyValueStorageFailure> setString(String key, String value);
}

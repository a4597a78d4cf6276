package com.beltatia.platform.utilities.keyvaluestorage;

import com.beltatia.platform.api.Outcome;

import dorsavan.ads.tb2;

/**
 * Stores [String] and [Int] values by key.
 */
public interface KeyValueStorage {

    /**
     * Clears the value for all keys.
     *
     * @return `Success` if the value was successfully cleared.
     */
    Outcome<tb2, KeyValueStorageFailure> clearKeys();

    /**
     * Deletes the value for [key].
     *
     * @return `Success` if the value was successfully deleted.
     */
    Outcome<tb2, KeyValueStorageFailure> deleteKey(String key);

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
    Outcome<tb2, KeyValueStorageFailure> setInt(String key, int value);

    /**
     * Stores a [String] [value] for a [key].
     *
     * @return A `Success` outcome if the value was successfully stored, a `Failure` otherwise.
     */
    Outcome<tb2, KeyValueStorageFailure> setString(String key, String value);
}

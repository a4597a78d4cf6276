/*
 * Adapts an Android SharedPreferences instance to KeyValueStorage and reports results as Outcome
 * values. Each write method opens a new Editor, applies a single change and calls commit(). The
 * boolean from commit() becomes Success(Unit) or a Failure with a fixed message and no cause.
 * Reads go straight to the preferences and turn a ClassCastException into a Failure that names the
 * key.
 */
package com.beltatia.platform.utilities.keyvaluestorage;

import com.beltatia.platform.api.Outcome;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

/**
 * [KeyValueStorage] backed by an [android.content.SharedPreferences] instance. Every change is
 * committed synchronously.
 */
public final class SharedPreferencesStorage implements KeyValueStorage {
    /**
     * Every read and write goes through this instance, and this class keeps no cached copy of its
     * values.
     */
    private final android.content.SharedPreferences preferences;

    /**
     * Creates a [SharedPreferencesStorage] against a caller-provided [android.content.SharedPreferences] instance.
     */
    public SharedPreferencesStorage(android.content.SharedPreferences preferences) {
        this.preferences = preferences;
    }

    private Outcome<Unit, KeyValueStorageFailure> commit(Function1 action) {
        android.content.SharedPreferences.Editor editor = preferences.edit();
        editor.getClass();
        action.invoke(editor);
        boolean committed = editor.commit();
        return (committed ? (
            Outcome<Unit, KeyValueStorageFailure>)(new Outcome.Success(Unit.INSTANCE))
            : new Outcome.Failure<>(new KeyValueStorageFailure("Failed to commit the change to SharedPreferences.", null))
        );
    }

    @Override
    public Outcome<Unit, KeyValueStorageFailure> clearKeys() {
        android.content.SharedPreferences.Editor editor = preferences.edit();
        // Calling getClass() dereferences the editor, so a null editor fails with
        // NullPointerException before any change is attempted.
        editor.getClass();
        editor.clear();
        // commit() returns false when the write did not reach storage; that is the only path to
        // Failure in this method.
        boolean committed = editor.commit();
        return (committed ? (
            Outcome<Unit, KeyValueStorageFailure>)(new Outcome.Success(Unit.INSTANCE))
            : new Outcome.Failure<>(new KeyValueStorageFailure("Failed to commit the change to SharedPreferences.", null))
        );
    }

    @Override
    public Outcome<Unit, KeyValueStorageFailure> deleteKey(String key) {
        android.content.SharedPreferences.Editor editor = preferences.edit();
        editor.getClass();
        // The key is not checked for first, so the outcome for a missing key depends only on what
        // commit() returns.
        editor.remove(key);
        boolean committed = editor.commit();
        return (committed ? (
            Outcome<Unit, KeyValueStorageFailure>)(new Outcome.Success(Unit.INSTANCE))
            : new Outcome.Failure<>(new KeyValueStorageFailure("Failed to commit the change to SharedPreferences.", null))
        );
    }

    @Override
    public Outcome<Integer, KeyValueStorageFailure> getInt(String key, int defaultValue) {
        try {
            // An absent key yields defaultValue, so getInt("count", 5) on an empty store returns
            // Success(5).
            return new Outcome.Success<>(preferences.getInt(key, defaultValue));
        } catch (ClassCastException e) {
            // A key that holds another type, such as a String, makes getInt throw; the exception
            // is kept as the Failure's cause.
            return new Outcome.Failure<>(new KeyValueStorageFailure(("The value at " + key + " is not an Int."), e));
        }
    }

    @Override
    public Outcome<String, KeyValueStorageFailure> getString(String key) {
        try {
            // The null default means an absent key yields Success(null); hasKey tells an absent
            // key apart from a stored value.
            return new Outcome.Success<>(preferences.getString(key, null));
        } catch (ClassCastException e) {
            return new Outcome.Failure<>(new KeyValueStorageFailure(("The value at " + key + " is not a String."), e));
        }
    }

    @Override
    public boolean hasKey(String key) {
        // Checks presence whatever the stored type, so hasKey can be true while getInt or
        // getString returns Failure.
        boolean contained = preferences.contains(key);
        return contained;
    }

    @Override
    public Outcome<Unit, KeyValueStorageFailure> setInt(String key, int value) {
        android.content.SharedPreferences.Editor editor = preferences.edit();
        editor.getClass();
        editor.putInt(key, value);
        boolean committed = editor.commit();
        return (committed ? (
            Outcome<Unit, KeyValueStorageFailure>)(new Outcome.Success(Unit.INSTANCE))
            : new Outcome.Failure<>(new KeyValueStorageFailure("Failed to commit the change to SharedPreferences.", null))
        );
    }

    @Override
    public Outcome<Unit, KeyValueStorageFailure> setString(String key, String value) {
        android.content.SharedPreferences.Editor editor = preferences.edit();
        editor.getClass();
        // SharedPreferences treats a null value here like remove(key), so afterwards hasKey is
        // false and getString returns Success(null).
        editor.putString(key, value);
        boolean committed = editor.commit();
        return (committed ? (
            Outcome<Unit, KeyValueStorageFailure>)(new Outcome.Success(Unit.INSTANCE))
            : new Outcome.Failure<>(new KeyValueStorageFailure("Failed to commit the change to SharedPreferences.", null))
        );
    }
}

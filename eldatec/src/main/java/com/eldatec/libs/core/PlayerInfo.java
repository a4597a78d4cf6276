/*
 * Keeps a single player id, which is loaded from the default SharedPreferences on first
 * initialization and written back encrypted through Encoder whenever it changes. init must run
 * before getInstance, which otherwise throws, and the constructor itself sets sInstance. Changing
 * the id through setId notifies every registered PlayerInfoListener with the new value.
 */
package com.eldatec.libs.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;


import java.util.HashSet;
import java.util.Set;

public final class PlayerInfo
{

    public static PlayerInfo sInstance;

    private SharedPreferences mPreferences;

    private String mId;

    private static final String ID_KEY = "UeiL8cofLfZBl105Pezn";

    public interface  PlayerInfoListener
    {
        void onIdHasChanged(String newId);
    }

    private Set<PlayerInfoListener> mListeners;

    private PlayerInfo(Context context)
    {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Null when nothing has been stored yet or when the stored text fails to decrypt.
        mId = read(ID_KEY);

        mListeners = new HashSet<>();

        sInstance = this;
    }

    private String read(String key)
    {
        String result = mPreferences.getString(key, null);
        return result != null ? Encoder.decrypt(result) : result;
    }

    private void save(String key, String value)
    {
        // apply writes to disk in the background, and mId already holds the new value by the time
        // this runs.
        mPreferences.edit().putString(key, Encoder.encrypt(value)).apply();
    }

    public void addListener(PlayerInfoListener listener)
    {
        if (listener == null)
        {
            Logger.log(this, "Tried to add a null listener to PlayerInfo");
            return;
        }

        mListeners.add(listener);
    }

    public String getId()
    {
        return mId;
    }

    public static PlayerInfo getInstance()
    {
        if (sInstance != null)
            return sInstance;
        else
        {
            throw new IllegalStateException("You must init the player info module before calling this method. " +
                                      "Start by calling PlayerInfo.init(context).");
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls ignore
     * their context and return the existing one.
     */
    public static synchronized PlayerInfo init(Context context)
    {
        if(sInstance != null)
            return  sInstance;
        else
            return new PlayerInfo(context);
    }

    public boolean removeListener(PlayerInfoListener listener)
    {
        if (!mListeners.contains(listener))
            return false;

        mListeners.remove(listener);
        return true;
    }

    public void setId(String id)
    {
        // Null, empty or unchanged ids are ignored, so listeners fire only on a real change.
        if (id == null || id.isEmpty() || id.equals(mId))
            return;

        mId = id;

        save(ID_KEY, mId);

        // Listeners are kept in a HashSet, so the order in which they are notified is unspecified.
        for (PlayerInfoListener listener : mListeners)
            listener.onIdHasChanged(id);
    }
}

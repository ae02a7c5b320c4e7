/*
 * Base of the app's preference stores (CommonPref): typed reads and writes over one SharedPreferences file,
 * each write applied at once.
 */
package com.almefen.pipiyuewan.util;

import android.content.SharedPreferences;

/**
 * Subclasses hand in the SharedPreferences file; every accessor reads or writes that one file.
 */
public class YSharedPref {
    protected final SharedPreferences mPref;

    public YSharedPref(SharedPreferences pref) {
        mPref = pref;
    }

    public String getString(String key) {
        // Null when the key is absent.
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return mPref.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the value; a null value removes the key.
        mPref.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPref.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return mPref.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        mPref.edit().putLong(key, value).apply();
    }
}

/*
 * Wraps one static SharedPreferences for string and boolean values; each read falls back to the
 * given default when the key is absent.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, named OnGoConstants.PREF_NAME. init must run before any read or write.
 */
public class SharedPref {

    private static SharedPreferences mSharedPref;

    public static void init(Context context) {
        mSharedPref = context.getSharedPreferences(OnGoConstants.PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String read(String key, String defValue) {
        return mSharedPref.getString(key, defValue);
    }

    public static boolean read(String key, boolean defValue) {
        return mSharedPref.getBoolean(key, defValue);
    }

    public static void write(String key, String value) {
        // commit writes synchronously, so the value is saved by the time write returns.
        mSharedPref.edit().putString(key, value).commit();
    }

    public static void write(String key, boolean value) {
        mSharedPref.edit().putBoolean(key, value).commit();
    }
}

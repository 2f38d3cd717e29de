/*
 * Reads and writes one private SharedPreferences file; every put uses commit, so it writes to disk
 * on the calling thread and returns whether that write succeeded.
 */
package com.renriria.unlicensedcheck.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description: 本地缓存
 */
public class PreferencesUtils {

    private static final String PREFERENCE_NAME = "unlicensedcheck";

    /**
     * Looked up on every call; Android returns the same instance for the same name within a
     * process.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean putString(Context context, String key, String value) {
        return getPreferences(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        // A missing key reads as null.
        return getPreferences(context).getString(key, null);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing boolean reads as false.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        return getPreferences(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        // A missing int reads as -1, so a stored -1 cannot be told apart from no value.
        return getPreferences(context).getInt(key, -1);
    }

    public static boolean putLong(Context context, String key, long value) {
        return getPreferences(context).edit().putLong(key, value).commit();
    }
}

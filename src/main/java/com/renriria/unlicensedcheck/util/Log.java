/*
 * Sends info and error messages to the Android log under one shared tag.
 */
package com.renriria.unlicensedcheck.util;

/**
 * @Description: 日志
 */
public class Log {

    private static final String TAG = "unlicensedcheck";

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}

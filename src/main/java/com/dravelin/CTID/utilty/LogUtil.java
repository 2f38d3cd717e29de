/*
 * Wraps android.util.Log info, error and warning calls so that each one writes only when the
 * private openLog flag is true. The flag starts as false.
 */
package com.dravelin.CTID.utilty;

import android.util.Log;

public class LogUtil {
    private static boolean openLog;
    
    public static void i(String tag, String msg) {
        if (openLog)
            Log.i(tag, msg);
    }


    public static void e(String tag, String msg) {
        if (openLog) {
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (openLog) {
            Log.w(tag, msg);
        }
    }

}

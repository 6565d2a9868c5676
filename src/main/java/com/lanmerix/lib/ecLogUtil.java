package com.lanmerix.lib;

import android.util.Log;

/**
 * Log output of the game, written to android.util.Log.
 */
public class ecLogUtil {

    public static void ecLogInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void ecLogDebug(String tag, String msg) {
        Log.d(tag, msg);
    }
}

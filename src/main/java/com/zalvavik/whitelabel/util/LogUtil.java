/*
 * Thin wrapper for debug logging through Android's Log.d.
 */
package com.zalvavik.whitelabel.util;

import android.util.Log;

public class LogUtil {
    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null", so a null argument never
        // reaches Log.d.
        Log.d(tag, String.valueOf(message));
    }
}

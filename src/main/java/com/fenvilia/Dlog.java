package com.fenvilia;

import android.util.Log;

/**
 * Debug log used across the project. Each level goes straight to android.util.Log under the given
 * tag.
 */
public class Dlog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}

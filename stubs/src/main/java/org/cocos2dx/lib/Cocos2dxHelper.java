/*
 * Stand-in for the Cocos2d-x engine's helper (the engine is not served here): the host activity,
 * and the engine's key storage, kept in the app's SharedPreferences so values survive a restart.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.SharedPreferences;

public class Cocos2dxHelper {

    private static SharedPreferences prefs() {
        return Cocos2dxActivity.getContext().getSharedPreferences("cocos2dx_keys", 0);
    }

    public static Activity getActivity() {
        return (Activity) Cocos2dxActivity.getContext();
    }

    public static String getStringForKey(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** Doubles are kept as their bit pattern, which SharedPreferences stores as a long. */
    public static double getDoubleForKey(String key, double defaultValue) {
        return Double.longBitsToDouble(prefs().getLong(key, Double.doubleToRawLongBits(defaultValue)));
    }

    public static void setDoubleForKey(String key, double value) {
        prefs().edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }
}

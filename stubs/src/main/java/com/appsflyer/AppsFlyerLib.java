/*
 * Stand-in for AppsFlyer (an ad-attribution service, not rebuilt here): it logs what it receives.
 * start needs a dev key and answers on the main looper, as the real one does; with no attribution
 * server here nothing is sent.
 */
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "setDebugLog " + debug);
    }

    public void setCustomerUserId(String id) {
        Log.i(TAG, "setCustomerUserId " + id);
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        Log.i(TAG, "init " + devKey);
        return this;
    }

    public void start(Context context, String devKey, final AppsFlyerRequestListener listener) {
        Log.i(TAG, "start " + devKey);
        final boolean ok = devKey != null && !devKey.isEmpty() && devKey.equals(this.devKey);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok)
                    listener.onSuccess();
                else
                    listener.onError(41, "No dev key");
            }
        });
    }

    /** Values print sorted by name, so a log line is the same for the same event. */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + (eventValues == null ? "{}" : new TreeMap<>(eventValues)));
    }
}

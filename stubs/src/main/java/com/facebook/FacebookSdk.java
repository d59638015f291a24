/*
 * Stand-in for the Facebook SDK's setup (an ad and sign-in service, not rebuilt here): it keeps the
 * app id and logs what it receives.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {

    private static String applicationId;

    public static void setApplicationId(String id) {
        applicationId = id;
        Log.i("Facebook", "setApplicationId " + id);
    }

    public static void sdkInitialize(Context context) {
        Log.i("Facebook", "sdkInitialize " + applicationId + " for " + context.getPackageName());
    }
}

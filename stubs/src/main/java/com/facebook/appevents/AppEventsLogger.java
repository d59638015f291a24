/*
 * Stand-in for the Facebook SDK's app-event logger (an ad service, not rebuilt here): it logs each
 * event it receives, with the app id it was made for.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public void logEvent(String eventName) {
        Log.i("Facebook", "logEvent " + eventName + " app=" + applicationId);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i("Facebook", "logPurchase " + purchaseAmount + " " + currency.getCurrencyCode() + " app=" + applicationId);
    }
}

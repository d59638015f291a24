/*
 * Sends game analytics events to Facebook App Events, Firebase Analytics and AppsFlyer from static
 * entry points. initTracking must run first because it sets the static arcaneRef activity and
 * facebookLogger that most of the static loggers use. CustomEvent sends one event name to all
 * three services. The purchase loggers add revenue and currency: one takes them from the pending
 * order list kept by MainActivity's GoogleInApp, and the other takes them as arguments.
 */
package com.fenvilia;

import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mangot5.stk.mc.R;
import com.fenvilia.skytombstone.MainActivity;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TrackingSDK {
    /**
     * The activity passed to initTracking, used as the context for every AppsFlyer logEvent call.
     */
    private static MainActivity arcaneRef;

    /**
     * Cached from MainActivity again on each AnalyticsEvent call rather than once at startup.
     */
    private static FirebaseAnalytics fireanalytics;
    private static TrackingSDK _instance = null;
    /**
     * Creates the single instance on first use; only the instance method initTracking and the
     * conversion listener need it, and everything else is static.
     */
    public static TrackingSDK GetInstance() {
        if (_instance == null) {
            _instance = new TrackingSDK();
        }
        return _instance;
    }

    private TrackingSDK() {

    }

    /**
     * Tags later AppsFlyer events with this customer user id.
     */
    public static void SetUserData(String str) {
        AppsFlyerLib.getInstance().setCustomerUserId(str);
    }

    /**
     * Sends one plain event name, with no parameters, to Facebook, Firebase and AppsFlyer in that
     * order.
     */
    private static void CustomEvent(String strEvent) {
        Dlog.d("k.c.h100", "k.c.hTracking CustomEvent : " + strEvent);
        FacebookEvent(strEvent);
        AnalyticsEvent(strEvent);
        AppsflyerEvent(strEvent);
    }

    /**
     * Logs with an empty Bundle, so Firebase gets only the event name.
     */
    public static void AnalyticsEvent(String strEvent) {
        fireanalytics = MainActivity.GetInstance().mFirebaseAnalytics;
        Bundle params = new Bundle();
        fireanalytics.logEvent(strEvent, params);
    }

    /**
     * Passes null as the value map, so AppsFlyer gets only the event name.
     */
    private static void AppsflyerEvent(String strEvent) {
        AppsFlyerLib.getInstance().logEvent(arcaneRef, strEvent, null);
        Dlog.d("k.c.h", "k.c.h Tracking AppsflyerEvent : " + strEvent);
    }

    /**
     * Throws a NullPointerException if initTracking has not yet created facebookLogger.
     */
    private static void FacebookEvent(String strEvent) {
        facebookLogger.logEvent(strEvent);
        Dlog.d("k.c.h", "k.c.h Tracking FacebookEvent : " + strEvent);
    }

    public void initTracking(MainActivity activity) {
        String facebookAppId = MainActivity.getContext().getResources().getString(R.string.facebook_application_id);
        arcaneRef = activity;

        Dlog.d("k.c.h", "k.c.h initTracking 1 ");
        // The app id is set before sdkInitialize, and the logger is created only after it so that
        // it uses the same id.
        FacebookSdk.setApplicationId(facebookAppId);
        FacebookSdk.sdkInitialize(arcaneRef);
        Dlog.d("k.c.h", "k.c.h initTracking 2");
        facebookLogger = AppEventsLogger.newLogger(arcaneRef, facebookAppId);

        Dlog.d("k.c.h", "k.c.h initTracking 3");

        Dlog.d("k.c.h", "k.c.h Tracking facebookLogger : " + facebookLogger);

        String afDevKey = activity.getResources().getString(R.string.appsflyer_dev_key);
        // Debug logging is switched on before init so that it covers the init and start calls.
        if (activity.DEBUG) {
            Dlog.d("k.c.h", "k.c.hTracking AppsFlyerLib DEBUG Mode");
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
        // init registers the dev key and the conversion listener, and start then begins the
        // AppsFlyer session; start reports its outcome only through the listener below.
        AppsFlyerLib.getInstance().init(afDevKey, conversionDataListener, activity.getApplicationContext());
        AppsFlyerLib.getInstance().start(arcaneRef.getApplication(), afDevKey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.d("k.c.h", "k.c.hTracking AppsFlyer start SUCCESS");
            }

            @Override
            public void onError(int i, String s) {
                Log.e("k.c.h", "k.c.hTracking AppsFlyer start FAIL code=" + i + " msg=" + s);
            }
        });
    }


    /**
     * Event names sent through CustomEvent when an order is cancelled or completed.
     */
    private static String TRACKING_CANCEL_INAPP_PURCHASES = "order_canceled";
    private static String TRACKING_ORDER_COMPLETED = "order_completed";
    private static AppEventsLogger facebookLogger;


    /**
     * Sends two custom events: the fixed cancel name and then the SKU id itself used as an event
     * name.
     */
    public static void logPurchaseCancel(String sku_id) {
        CustomEvent(TRACKING_CANCEL_INAPP_PURCHASES);
        CustomEvent(sku_id);
        Log.d("k.c.h", "k.c.hTracking logPurchaseCancel " + sku_id);
    }

    /**
     *
     * @param sku_id
     * @param revenue_amount -> 미사용
     */
    public static void logPurchaseSuccess(String sku_id, float revenue_amount) {

        // Without GoogleInApp nothing is logged and the revenue_amount argument is never read.
        if( MainActivity.GetInstance().m_googleInApp != null ) {

            double revenue = 0f;
            String currency = "TWD";
            boolean found = false;

            // find matching product order id
            for (OrderIdList orderIdList : MainActivity.GetInstance().m_googleInApp.m_devOrderIdList) {
                // Takes the first pending order whose productId equals sku_id; for example, an
                // entry with price 30.0 and an empty currency gives revenue 30.0 in "TWD".
                if (orderIdList.productId.equals(sku_id)) {
                    revenue = orderIdList.price;
                    currency = orderIdList.currency;
                    if (currency == null || currency.isEmpty()){
                        currency = "TWD";
                    }
                    // Removing during the for-each is safe only because the loop breaks at once,
                    // before the iterator advances; this also means each pending order is counted
                    // at most once.
                    MainActivity.GetInstance().m_googleInApp.m_devOrderIdList.remove(orderIdList);
                    found = true;
                    break;
                }
            }

            // nothing is logged without a matching order
            if (!found) {
                // A SKU with no pending order logs nothing, so a repeated success for the same
                // order is not counted twice.
                return;
            }

            // Currency.getInstance throws for a code that is not ISO 4217, and here that stops the
            // remaining events.
            facebookLogger.logPurchase(BigDecimal.valueOf(revenue), Currency.getInstance(currency));
            CustomEvent(TRACKING_ORDER_COMPLETED);

            Map<String, Object> eventValue = new HashMap<String, Object>();
            // AppsFlyer gets the same revenue and currency as Facebook plus the SKU as the content
            // id.
            eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
            eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "INAPP");
            eventValue.put(AFInAppEventParameterName.CONTENT_ID, sku_id);
            eventValue.put(AFInAppEventParameterName.CURRENCY, currency);

            AppsFlyerLib.getInstance().logEvent(arcaneRef, AFInAppEventType.PURCHASE, eventValue);
            Dlog.d("k.c.h", "k.c.hTracking logPurchaseSuccess " + sku_id + "," + currency + "," + revenue);
        }
    }


    /**
     * Revenue and currency come straight from the caller, with no order list lookup.
     */
    public static void logPurchaseSuccessMyCard(String sku_id, String currencyStr, double revenue) {

        // Only the Facebook purchase is wrapped, so a bad currency code skips that one call while
        // the custom and AppsFlyer events are still sent.
        try {
            facebookLogger.logPurchase(BigDecimal.valueOf(revenue), Currency.getInstance(currencyStr));
        } catch (Exception e) {
            Dlog.d("k.c.h", "k.c.hTracking logPurchaseSuccessMyCard facebook fail "+ e.toString());
        }

        CustomEvent(TRACKING_ORDER_COMPLETED);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
        eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "INAPP");
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, sku_id);
        eventValue.put(AFInAppEventParameterName.CURRENCY, currencyStr);
        AppsFlyerLib.getInstance().logEvent(arcaneRef, AFInAppEventType.PURCHASE, eventValue);
        Dlog.d("k.c.h", "k.c.hTracking logPurchaseSuccessMyCard " + sku_id + "," + currencyStr + "," + revenue);
    }

    /**
     * Sends the event name as a custom event, then sends an AppsFlyer checkout-started event whose
     * content id is that same name.
     */
    public static void logTryPurchase(String strEvent) {
        CustomEvent(strEvent);

        Log.d("k.c.h9", "k.c.hTracking logTryPurchase " + strEvent);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_id", strEvent);
        AppsFlyerLib.getInstance().logEvent(arcaneRef, AFInAppEventType.INITIATED_CHECKOUT, eventValue);
    }

    /**
     * Chapter "3" becomes "level_3" for Facebook and Firebase, while AppsFlyer gets its standard
     * level event with af_level "3" instead of a custom name.
     */
    public static void logAchieveLevelEvent(String chapterId) {
        FacebookEvent("level_" + chapterId);
        AnalyticsEvent("level_" + chapterId);
        Map<String, Object> params = new HashMap();
        params.put("af_level", chapterId);
        AppsFlyerLib.getInstance().logEvent(arcaneRef, AFInAppEventType.LEVEL_ACHIEVED, params);
    }

    /**
     * Same as CustomEvent, exposed publicly for funnel steps.
     */
    public static void logEventFunnel(String title) {
        CustomEvent(title);
    }

    /**
     * An instance field, which is why initTracking has to be an instance method to hand it to
     * AppsFlyer init.
     */
    AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

        @Override
        public void onConversionDataSuccess(Map<String, Object> map) {
            // Logs each attribution key and value returned by AppsFlyer and stores none of them.
            for (String key : map.keySet()) {
                android.util.Log.d("LOG_TAG", "attribute: " + key + " = " + map.get(key));
            }
        }

        @Override
        public void onConversionDataFail(String s) {
            android.util.Log.d("LOG_TAG", "error getting conversion data: " + s);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> map) {
        }

        @Override
        public void onAttributionFailure(String s) {
            android.util.Log.d("LOG_TAG", "error onAttributionFailure : " + s);
        }
    };
}

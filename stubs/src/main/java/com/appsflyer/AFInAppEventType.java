/*
 * Stand-in for AppsFlyer's event names (an ad-attribution service, not rebuilt here).
 */
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
    public static final String INITIATED_CHECKOUT = "af_initiated_checkout";
    public static final String LEVEL_ACHIEVED = "af_level_achieved";
}

/*
 * Stand-in for AppsFlyer's request callback (an ad-attribution service, not rebuilt here).
 */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();
    void onError(int code, String message);
}

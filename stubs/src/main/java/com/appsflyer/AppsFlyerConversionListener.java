/*
 * Stand-in for AppsFlyer's attribution callback (an ad-attribution service, not rebuilt here). With
 * no attribution server here, nothing calls it.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> map);
    void onConversionDataFail(String error);
    void onAppOpenAttribution(Map<String, String> map);
    void onAttributionFailure(String error);
}

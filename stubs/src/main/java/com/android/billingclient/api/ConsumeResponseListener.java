// Stand-in for Google Play Billing (a billing service, not rebuilt here): receives the
// consume answer.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

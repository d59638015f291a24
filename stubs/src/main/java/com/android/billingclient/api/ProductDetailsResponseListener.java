// Stand-in for Google Play Billing (a billing service, not rebuilt here): receives the
// product details answer.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}

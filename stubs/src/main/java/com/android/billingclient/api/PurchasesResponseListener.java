// Stand-in for Google Play Billing (a billing service, not rebuilt here): receives the
// owned purchases answer.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}

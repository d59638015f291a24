// Stand-in for Google Play Billing (a billing service, not rebuilt here): receives the
// billing flow outcome.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

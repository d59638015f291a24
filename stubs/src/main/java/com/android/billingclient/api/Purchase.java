// Stand-in for Google Play Billing (a billing service, not rebuilt here): one purchase of one
// in-app product.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1, PENDING = 2;
    }

    private final String productId, orderId, purchaseToken;
    private final int purchaseState;

    /** For tests: an owned purchase, or the answer of a replaced StandInStore.paymentSheet. */
    public Purchase(String productId, String orderId, String purchaseToken, int purchaseState) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public List<String> getProducts() { return Collections.singletonList(productId); }
    public String getOrderId() { return orderId; }
    public String getPurchaseToken() { return purchaseToken; }
    public int getPurchaseState() { return purchaseState; }
    /** No payload can be set on a billing flow, so it is empty. */
    public String getDeveloperPayload() { return ""; }
    /** No obfuscated account ids are set on a billing flow, so there are none. */
    public AccountIdentifiers getAccountIdentifiers() { return null; }
}

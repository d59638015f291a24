// Stand-in for Google Play Billing (a billing service, not rebuilt here): the store behind
// BillingClient. Catalogue and owned purchases are empty, and every billing flow is declined, unless
// a test fills the lists or replaces paymentSheet. Static: tests call reset() first.
package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class StandInStore {
    /** Decides a billing flow: the resulting purchase, or null when the user does not pay. */
    public interface PaymentSheet {
        Purchase pay(Activity activity, ProductDetails product);
    }

    /** The default sheet: the user closes it without paying (USER_CANCELED). */
    public static final PaymentSheet DECLINE = (activity, product) -> null;

    public static final List<ProductDetails> catalogue = new ArrayList<>();
    public static final List<Purchase> owned = new ArrayList<>();
    public static PaymentSheet paymentSheet = DECLINE;

    private StandInStore() {
    }

    public static void reset() {
        catalogue.clear();
        owned.clear();
        paymentSheet = DECLINE;
    }
}

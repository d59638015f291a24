// Stand-in for Google Play Billing (a billing service, not rebuilt here): the client. It answers
// from StandInStore (empty unless a test fills it); a billing flow is unpaid unless a test replaces
// StandInStore.paymentSheet. Async answers come on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class BillingClient {
    public static final class BillingResponseCode {
        /**
         * Only these six codes exist here; the library defines more, such as BILLING_UNAVAILABLE
         * and DEVELOPER_ERROR.
         */
        public static final int SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1, ERROR = 6,
                ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here, while the library uses it to reach the Play Store service.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pending;

        public Builder enablePendingPurchases(PendingPurchasesParams params) { pending = params; return this; }
        public Builder setListener(PurchasesUpdatedListener l) { listener = l; return this; }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (pending == null || !pending.oneTimeProducts) throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            return new BillingClient(listener);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private BillingResult state() {
        return ready ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
    }

    /**
     * Setup always succeeds here, and onBillingServiceDisconnected is never called, whereas the
     * library can report a failed setup or a lost connection.
     */
    public void startConnection(BillingClientStateListener l) {
        post(() -> { ready = true; l.onBillingSetupFinished(result(BillingResponseCode.OK, "")); });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /** Answers the catalogue entries asked for, in the order asked. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        BillingResult r = state();
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products)
            for (ProductDetails d : StandInStore.catalogue)
                if (ready && ProductType.INAPP.equals(p.type) && d.getProductId().equals(p.productId) && !found.contains(d)) found.add(d);
        post(() -> l.onProductDetailsResponse(r, new QueryProductDetailsResult(found)));
    }

    /** ITEM_ALREADY_OWNED at once for an owned product; else OK, the sheet's outcome comes later. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return state();
        ProductDetails d = params.products.get(0).productDetails;
        for (Purchase p : StandInStore.owned)
            if (p.getProducts().contains(d.getProductId())) return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
        post(() -> {
            Purchase p = StandInStore.paymentSheet.pay(activity, d);
            if (p == null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled."), null);
            } else {
                StandInStore.owned.add(p);
                listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), new ArrayList<>(Collections.singletonList(p)));
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        BillingResult r = state();
        List<Purchase> list = new ArrayList<>();
        if (ready && ProductType.INAPP.equals(params.productType)) list.addAll(StandInStore.owned);
        post(() -> l.onQueryPurchasesResponse(r, list));
    }

    /** Removes the owned purchase with this token; ITEM_NOT_OWNED when there is none. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        String token = params.purchaseToken;
        BillingResult r = state();
        if (ready) {
            r = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
            for (Purchase p : StandInStore.owned)
                if (Objects.equals(p.getPurchaseToken(), token)) { StandInStore.owned.remove(p); r = result(BillingResponseCode.OK, ""); break; }
        }
        BillingResult answer = r;
        post(() -> l.onConsumeResponse(answer, token));
    }
}

/*
 * Drives the Google Play jobs through JniHandlerFenvilia's private senders, called as native code
 * calls them, against an in-memory store. Each test fills the store's catalogue, owned purchases
 * and payment sheet. Results are read from NativeLog, toasts, the AppsFlyer and Facebook log tags,
 * and the order slots in key storage.
 */
package com.fenvilia;

import static com.android.billingclient.api.Purchase.PurchaseState.PENDING;
import static com.android.billingclient.api.Purchase.PurchaseState.PURCHASED;
import static com.fenvilia.GameSide.call;
import static com.fenvilia.GameSide.idle;
import static com.fenvilia.GameSide.logs;
import static com.fenvilia.GameSide.natives;
import static com.fenvilia.GameSide.slot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;
import com.fenvilia.skytombstone.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 18 to 22 (Google Play), started as the game starts them, and the purchase tracking. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * The handler whose private static senders call() invokes by name.
     */
    private static final Class<?> JNI = JniHandlerFenvilia.class;
    private MainActivity activity;

    @Before
    public void launchWithTwoProducts() {
        activity = GameSide.launch();
        // Prices are in micros: 1_200_000_000 is 1,200 TWD and 30_000_000 is 30 TWD. The order
        // slots later show them as 1200.0 and 30.0.
        StandInStore.catalogue.add(new ProductDetails("gem", 1_200_000_000L, "TWD"));
        StandInStore.catalogue.add(new ProductDetails("coin", 30_000_000L, "TWD"));
    }

    /** The user pays: this test's sheet answers with a purchase in the given state. */
    private static void pays(String orderId, String token, int state) {
        // Until the next launch resets the store, every sheet answers with this order id, token
        // and state for whichever product was bought.
        StandInStore.paymentSheet = (screen, product) -> new Purchase(product.getProductId(), orderId, token, state);
    }

    /**
     * Ids are only collected until saveProductIdEnd runs the query. That is why "pack", added to
     * the catalogue after two ids were saved, is still priced. Answers keep the save order and
     * skip "unlisted", which has no details. Prices are grouped and drop trailing zeros: 2_490_000
     * micros prints as EUR 2.49.
     */
    @Test
    public void productPrices() throws Exception {
        call(JNI, "saveProductId", "coin");
        call(JNI, "saveProductId", "gem");
        call(JNI, "saveProductId", "unlisted");
        StandInStore.catalogue.add(new ProductDetails("pack", 2_490_000L, "EUR"));
        call(JNI, "saveProductId", "pack");
        call(JNI, "saveProductIdEnd");
        assertEquals(List.of("OnGoogleInAppData[coin, TWD 30]", "OnGoogleInAppData[gem, TWD 1,200]",
                "OnGoogleInAppData[pack, EUR 2.49]"), natives());
        call(JNI, "saveProductIdEnd"); // the ids were used up: nothing is asked
        assertEquals(List.of(), natives());
    }

    @Test
    public void paidPurchase() throws Exception {
        // A PURCHASED answer reports the game's order id, the Play order id, the product and the
        // token, in that order. The order is saved in slot 0 with gem's TWD price.
        pays("GPA.1", "tok1", PURCHASED);
        call(JNI, "purchaseItem", "gem", "dev1");
        assertEquals(List.of("OnPurchaseSuccess[dev1, GPA.1, gem, tok1]"), natives());
        assertEquals(List.of("logEvent gem {}", "logEvent af_initiated_checkout {af_content_id=gem}"), logs("AppsFlyer"));
        assertEquals("gem/dev1/TWD/1200.0", slot(0));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /**
     * The first attempt, answered by the default sheet, shows exactly one toast. The later PENDING
     * answer also reports a failure but adds no toast, so the count is still 1 at the end.
     */
    @Test
    public void cancelledOrPendingPurchaseFails() throws Exception {
        call(JNI, "purchaseItem", "gem", "dev1"); // the stand-in's sheet is closed unpaid
        assertEquals(List.of("OnPurchaseFail[]"), natives());
        assertEquals("The purchase was cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("logEvent gem", "logEvent order_canceled", "logEvent gem"), logs("Facebook"));

        pays("GPA.2", "tok2", PENDING);
        call(JNI, "purchaseItem", "coin", "dev2");
        assertEquals(List.of("OnPurchaseFail[]"), natives());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * A product missing from the catalogue fails without a toast.
     */
    @Test
    public void purchaseWithoutProductDetailsFails() throws Exception {
        call(JNI, "purchaseItem", "unlisted", "dev1"); // no details: no toast
        assertEquals(List.of("OnPurchaseFail[]"), natives());
        assertEquals(0, ShadowToast.shownToastCount());

        // Once the connection is closed, the details query returns code -1. Its code and message
        // go into the toast.
        activity.m_googleInApp.mBillingClient.endConnection(); // the details query fails
        call(JNI, "purchaseItem", "gem", "dev2");
        assertEquals(List.of("OnPurchaseFail[]"), natives());
        assertEquals("The purchase could not be started. code:-1 Service disconnected.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * An owned, unconsumed purchase of the same product is reported as success with its own order
     * id and token, paired with the new game order dev3.
     */
    @Test
    public void alreadyOwnedProductIsReportedAsPurchased() throws Exception {
        StandInStore.owned.add(new Purchase("gem", "GPA.0", "tok0", PURCHASED));
        call(JNI, "purchaseItem", "gem", "dev3");
        assertEquals(List.of("OnPurchaseSuccess[dev3, GPA.0, gem, tok0]"), natives());
    }

    /**
     * A consume succeeds only for a token the store owns. A repeated token and an empty token each
     * report OnConsumeFail with an empty argument.
     */
    @Test
    public void consumeRemovesOnlyAnOwnedToken() throws Exception {
        StandInStore.owned.add(new Purchase("gem", "GPA.1", "tok1", PURCHASED));
        call(JNI, "consumeItem", "tok1", "dev1");
        assertEquals(List.of("OnConsumeSuccess[tok1]"), natives());
        assertTrue(StandInStore.owned.isEmpty());

        call(JNI, "consumeItem", "tok1", "dev1"); // no longer owned
        call(JNI, "consumeItem", "", "dev1");
        assertEquals(List.of("OnConsumeFail[]", "OnConsumeFail[]"), natives());
    }

    /** FireBaseSdk asks after a login. */
    @Test
    public void unconsumedPurchasesAfterLogin() throws Exception {
        call(JNI, "purchaseItem", "coin", "dev1"); // an order in slot 0, declined
        natives();
        // With nothing owned, the check reports clear and wipes the stored order. The slot then
        // reads the empty defaults.
        activity.m_googleInApp.checkNoConsumeItem();
        idle();
        assertEquals(List.of("OnNoConsumeItemClear[]"), natives());
        assertEquals("///0.0", slot(0));

        // Only the PURCHASED gem is reported. The PENDING coin purchase is left out.
        StandInStore.owned.add(new Purchase("gem", "GPA.1", "tok1", PURCHASED));
        StandInStore.owned.add(new Purchase("coin", "GPA.2", "tok2", PENDING));
        activity.m_googleInApp.checkNoConsumeItem();
        idle();
        assertEquals(List.of("OnNoConsumeItem[GPA.1, gem, tok1]"), natives());
    }

    @Test
    public void ordersKeepOneSlotPerProductAndSurviveARestart() throws Exception {
        call(JNI, "purchaseItem", "gem", "dev1");
        call(JNI, "purchaseItem", "coin", "dev2");
        // A second gem order overwrites slot 0 instead of taking slot 2, so slot 2 still holds the
        // empty defaults.
        call(JNI, "purchaseItem", "gem", "dev3"); // takes gem's slot again
        assertEquals(List.of("gem/dev3/TWD/1200.0", "coin/dev2/TWD/30.0", "///0.0"), List.of(slot(0), slot(1), slot(2)));

        // A new GoogleInApp with init() rebuilds m_devOrderIdList from key storage in slot order.
        // This shows that orders outlive the instance that saved them.
        GoogleInApp restarted = new GoogleInApp();
        restarted.init();
        List<String> orders = new ArrayList<>();
        for (OrderIdList o : restarted.m_devOrderIdList)
            orders.add(o.productId + "/" + o.devOrderId + "/" + o.currency + "/" + o.price);
        assertEquals(List.of("gem/dev3/TWD/1200.0", "coin/dev2/TWD/30.0"), orders);
    }

    /** The game logs a success with its own price; the order's price and currency are sent, once. */
    @Test
    public void purchaseSuccessTrackingTakesTheOrder() throws Exception {
        pays("GPA.1", "tok1", PURCHASED);
        call(JNI, "purchaseItem", "gem", "dev1");
        // Drops the logs written while buying, so only the tracking call's output is compared.
        ShadowLog.clear();
        // The game's 9.99 is not what is sent: Facebook and AppsFlyer both log gem's order at
        // 1200.0 TWD.
        call(TrackingSDK.class, "logPurchaseSuccess", "gem", 9.99f);
        assertEquals(List.of("logPurchase 1200.0 TWD", "logEvent order_completed"), logs("Facebook"));
        assertEquals(List.of("logEvent order_completed {}",
                "logEvent af_purchase {af_content_id=gem, af_content_type=INAPP, af_currency=TWD, af_revenue=1200.0}"), logs("AppsFlyer"));

        ShadowLog.clear();
        // The first call used up gem's order, so this call logs nothing under either tag.
        call(TrackingSDK.class, "logPurchaseSuccess", "gem", 9.99f); // no order left
        assertEquals(List.of(), logs("Facebook"));
        assertEquals(List.of(), logs("AppsFlyer"));
    }
}

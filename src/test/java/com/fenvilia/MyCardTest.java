/*
 * Tests MyCard payment on Robolectric. Each test calls MyCardInApp's private SendStartMyCard
 * through reflection, as native code does, and checks the pay screen MainActivity opens for
 * result. It then feeds a result back through the shadow activity and reads what native code
 * received. The phone-state permission is granted up front in two tests. The third shows that the
 * pay screen waits for the permission result.
 */
package com.fenvilia;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.fenvilia.GameSide.call;
import static com.fenvilia.GameSide.idle;
import static com.fenvilia.GameSide.natives;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.fenvilia.skytombstone.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import tw.com.mycard.paymentsdk.MyCardPayActivity;
import tw.com.mycard.paymentsdk.baseLib.Config;

/** Job 23: MyCard purchase, started as the game starts it, answered through onActivityResult. */
@RunWith(RobolectricTestRunner.class)
public class MyCardTest {
    /**
     * Each test gets a fresh activity from GameSide.launch, which also empties the store and both
     * logs, so natives() sees only this test's calls.
     */
    private MainActivity activity;

    @Before
    public void launch() {
        activity = GameSide.launch();
    }

    /**
     * With READ_PHONE_STATE already granted, SendStartMyCard opens the pay screen at once instead
     * of first asking for the permission.
     */
    private void grantPhoneState() {
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
    }

    /** The pay screen MainActivity started for result with code 9999: its request intent. */
    private Intent payScreen(String authCode, boolean sandBox) {
        // Each call pops one pending start, so a second pay screen needs a second SendStartMyCard.
        // The sandbox extra is read with !sandBox as its default, so a missing extra fails for
        // either expected value.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9999, started.requestCode);
        assertEquals(MyCardPayActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(authCode, started.intent.getStringExtra(MyCardPayActivity.EXTRA_AUTH_CODE));
        assertEquals(sandBox, started.intent.getBooleanExtra(MyCardPayActivity.EXTRA_SAND_BOX, !sandBox));
        return started.intent;
    }

    /**
     * receiveResult routes the answer to MainActivity's onActivityResult for this request. idle
     * then runs whatever the app posted in reply, so native calls are recorded before natives()
     * reads them.
     */
    private void answer(Intent request, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(request, resultCode, data);
        idle();
    }

    /**
     * Puts the JSON under the SDK's result key, where the pay screen returns it.
     */
    private static Intent result(String json) {
        return new Intent().putExtra(Config.PaySDK_Result, json);
    }

    /**
     * returnCode 1 with payResult 3 counts as paid. Native code gets the auth code, and m_authCode
     * ends as the four-letter string "null", not a null reference.
     */
    @Test
    public void paidPurchase() throws Exception {
        grantPhoneState();
        call(MyCardInApp.class, "SendStartMyCard", "auth1", true);
        answer(payScreen("auth1", true), RESULT_OK, result("{\"returnCode\":1,\"payResult\":3}"));
        assertEquals(List.of("OnMyCardPurchaseSuccess[auth1]"), natives());
        assertEquals("null", activity.m_myCardInApp.m_authCode);
    }

    /**
     * Three answers to one request, each expected to fail with its own code. A result
     * MyCardPayActivity sets for itself gives code 1 and a message naming the auth code and
     * sandbox. A cancel with no data gives 0, and an OK result whose extra is not JSON gives 2.
     */
    @Test
    public void unpaidCancelledOrUnreadableResultFails() throws Exception {
        grantPhoneState();
        call(MyCardInApp.class, "SendStartMyCard", "auth1", true);
        Intent request = payScreen("auth1", true);
        // setup() takes the pay activity built from the same request through its lifecycle, so the
        // result code and intent it sets are handed back unchanged.
        ShadowActivity screen = shadowOf(Robolectric.buildActivity(MyCardPayActivity.class, request).setup().get());
        answer(request, screen.getResultCode(), screen.getResultIntent()); // the stand-in's screen: unpaid
        answer(request, RESULT_CANCELED, null);
        answer(request, RESULT_OK, result("not json"));
        assertEquals(List.of("OnMyCardPurchaseFail[1, No payment made for auth code auth1 (sandbox)]",
                "OnMyCardPurchaseFail[0, ]", "OnMyCardPurchaseFail[2, ]"), natives());
    }

    /**
     * No permission is granted here, and the sandbox flag is false.
     */
    @Test
    public void paymentWaitsForThePhoneStatePermission() throws Exception {
        call(MyCardInApp.class, "SendStartMyCard", "auth2", false);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.RC_MYCARD_PERMISSION_RESULT, asked.requestCode);
        assertArrayEquals(new String[] {READ_PHONE_STATE}, asked.requestedPermissions);
        // The permission request is recorded as an activity started for result under the same
        // request code. Popping it here leaves the queue to show whether a pay screen was also
        // started.
        assertEquals(asked.requestCode, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult()); // no pay screen yet

        // The grant goes into the shadow application first. The result is then delivered by hand,
        // as the system would after its dialog, and only then does the pay screen open.
        grantPhoneState();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        answer(payScreen("auth2", false), RESULT_OK, result("{\"returnCode\":1,\"payResult\":3}"));
        assertEquals(List.of("OnMyCardPurchaseSuccess[auth2]"), natives());
    }
}

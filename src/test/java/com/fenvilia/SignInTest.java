/*
 * Tests sign-in, account linking, logout, deletion and token refresh. The launch controller is
 * kept so a test can destroy the activity and launch again while the signed-in user persists.
 * Helpers install Play services at a given version, add device accounts, answer the Facebook
 * screen and wait for replies that arrive from another thread. NativeLog is cleared between steps,
 * so each assertion sees only the latest step's calls.
 */
package com.fenvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.facebook.login.LoginManager;
import com.fenvilia.game.NativeLog;
import com.fenvilia.skytombstone.AppStartTest;
import com.fenvilia.skytombstone.MainActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.mangot5.stk.mc.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

/**
 * Jobs 7-17 (sign-in), each started as the game starts it: JniHandlerFenvilia's private sender
 * called through reflection, as JNI does. Checked at the game's side (NativeLog) and in toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Kept so a test can pause, stop and destroy the activity and then relaunch.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        controller = AppStartTest.launch();
        activity = controller.get();
        NativeLog.clear();
    }

    @Test
    public void autoLogin() throws Exception {
        // With nobody signed in, autoLogin fails.
        send("autoLogin");
        assertEquals(List.of("OnAutoLoginFail"), names());

        send("guestLogin");
        NativeLog.clear();
        send("autoLogin");
        // User info, then success, then the check for unconsumed purchases.
        assertEquals(List.of("OnLoginUserInfo", "OnAutoLoginSuccess", "OnNoConsumeItemClear"), names());
        // The success carries uid, the current id token and provider "Anonymous" for a guest.
        assertEquals(List.of(uid(), token(), "Anonymous"), only("OnAutoLoginSuccess"));
    }

    @Test
    public void autoLoginAfterRelaunchFindsTheAccountAndItsUserInfo() throws Exception {
        account("com.apple", "ann@icloud.com");
        send("appleLogin");
        String uid = uid();
        // Destroying the activity keeps the Firebase user and the stored user info that the
        // relaunch reads back.
        controller.pause().stop().destroy();

        // launch() replaces both controller and activity and clears NativeLog again.
        launch();
        assertEquals("ann", activity.m_userInfo.nickName);
        assertEquals("apple.com", activity.m_userInfo.provider);
        send("autoLogin");
        assertEquals(List.of(uid, token(), "apple.com"), only("OnAutoLoginSuccess"));
    }

    @Test
    public void guestLogin() throws Exception {
        send("guestLogin");
        assertEquals(List.of("OnLoginUserInfo", "OnLoginSuccess", "OnNoConsumeItemClear"), names());
        assertEquals("Anonymous", only("OnLoginUserInfo").get(1));
        assertEquals(List.of(uid(), token(), "Anonymous"), only("OnLoginSuccess"));
    }

    @Test
    public void googleLogin() throws Exception {
        // 230815045 is accepted. One lower, 230815044, gets the version-too-low toast in the next
        // test.
        playServices(230815045);
        account("com.google", "ann@gmail.com");
        send("googleLogin");
        // The Google answer arrives off the main thread, so the test waits for the call before
        // reading it.
        await("OnLoginSuccess");
        assertEquals(List.of(uid(), token(), "google.com"), only("OnLoginSuccess"));
    }

    /**
     * Three failures in turn. Without the Play services package, the info-fail toast shows. A
     * version that is too low gives the version-low toast. With an accepted version but no Google
     * account, the failure comes later, through the asynchronous answer.
     */
    @Test
    public void googleLoginFailsWithoutPlayServicesOrAccount() throws Exception {
        send("googleLogin");
        assertToast(activity.getString(R.string.TEXT_GOOGLE_PLAY_INFO_FAIL));
        assertEquals(List.of("OnLoginFail"), names());

        playServices(230815044);
        NativeLog.clear();
        send("googleLogin");
        assertToast(activity.getString(R.string.TEXT_GOOGLE_PLAY_VERSION_LOW));
        assertEquals(List.of("OnLoginFail"), names());

        playServices(230815045);
        NativeLog.clear();
        send("googleLogin");
        await("OnLoginFail");
        assertToast("No Google account on this device");
        assertEquals(List.of("OnLoginFail"), names());
    }

    /**
     * Cancelling the Facebook screen fails the login. An OK result with a token signs in with
     * provider facebook.com.
     */
    @Test
    public void facebookLogin() throws Exception {
        send("facebookLogin");
        answerFacebook(Activity.RESULT_CANCELED, null);
        assertEquals(List.of("OnLoginFail"), names());

        NativeLog.clear();
        send("facebookLogin");
        answerFacebook(Activity.RESULT_OK, "fb-ann");
        assertEquals(List.of(uid(), token(), "facebook.com"), only("OnLoginSuccess"));
    }

    @Test
    public void appleLogin() throws Exception {
        account("com.apple", "ann@icloud.com");
        send("appleLogin");
        assertEquals(List.of(uid(), token(), "apple.com"), only("OnLoginSuccess"));
    }

    @Test
    public void customTokenLogin() throws Exception {
        // A string that is not three dot-separated parts fails.
        send("firebaseCustomLogin", "not-a-jwt");
        assertEquals(List.of("OnFirebaseCustomLoginFail"), names());

        NativeLog.clear();
        // The claims become the middle part, in URL-safe Base64, and the signature part is left
        // empty. The signed-in uid then comes from the uid claim, player-7.
        String claims = Base64.getUrlEncoder().encodeToString("{\"uid\":\"player-7\"}".getBytes(StandardCharsets.UTF_8));
        send("firebaseCustomLogin", "e30." + claims + ".");
        assertEquals(List.of("OnFirebaseCustomLoginSuccess"), names());
        assertEquals("player-7", uid());
    }

    /**
     * Each link first needs a fresh guest, so the user is logged out between stages.
     */
    @Test
    public void linkGuestToGoogleAndFacebook() throws Exception {
        account("com.google", "ann@gmail.com");
        send("guestLogin");
        NativeLog.clear();
        send("anonymousSigninGoogle");
        await("OnAnonymousLinkSuccess");
        assertToast(activity.getString(R.string.TEXT_ACCOUNT_LINK_SUCCESS));
        assertEquals(List.of("google.com"), only("OnAnonymousLinkSuccess"));

        send("logOut");
        send("guestLogin");
        NativeLog.clear();
        send("anonymousSigninFacebook");
        answerFacebook(Activity.RESULT_OK, "fb-ann");
        assertEquals(List.of("facebook.com"), only("OnAnonymousLinkSuccess"));

        // Ann's Google identity belongs to the first account now.
        send("logOut");
        send("guestLogin");
        NativeLog.clear();
        send("anonymousSigninGoogle");
        await("OnAnonymousLinkFail");
        // The failure toast joins two strings and appends 31001, the table code for a credential
        // already tied to another user account.
        assertToast(activity.getString(R.string.TEXT_ACCOUNT_LINK_FAIL_2) + " "
                + activity.getString(R.string.TEXT_ALREADY_USER) + "(31001)");
        assertEquals(List.of("OnAnonymousLinkFail"), names());
    }

    /**
     * With neither Play services nor a Google account, a link attempt reports a plain login
     * failure with the info-fail toast, not a link failure.
     */
    @Test
    public void linkGuestToGoogleWithNoAccountAndNoPlayServices() throws Exception {
        send("guestLogin");
        NativeLog.clear();
        send("anonymousSigninGoogle");
        await("OnLoginFail");
        assertToast(activity.getString(R.string.TEXT_GOOGLE_PLAY_INFO_FAIL));
        assertEquals(List.of("OnLoginFail"), names());
    }

    /**
     * Both calls sign the user out. They differ only in toast text and in the name of the native
     * call.
     */
    @Test
    public void logOutAndAccountOut() throws Exception {
        send("guestLogin");
        NativeLog.clear();
        send("logOut");
        assertToast(activity.getString(R.string.TEXT_LOG_OUT));
        assertEquals(List.of("OnLogOutSuccess"), names());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        send("guestLogin");
        NativeLog.clear();
        send("accountOut");
        assertToast(activity.getString(R.string.TEXT_ACCOUNT_OUT));
        assertEquals(List.of("OnAccountOutSuccess"), names());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void accountDelete() throws Exception {
        // With no user, deletion shows a toast with code 30001 and calls nothing on the native
        // side.
        send("accountDelete");
        assertToast(activity.getString(R.string.TEXT_ACCOUNT_DELETE_USER_NULL) + "(30001)");
        assertTrue(NativeLog.calls().isEmpty());

        send("guestLogin");
        NativeLog.clear();
        send("accountDelete");
        assertToast(activity.getString(R.string.TEXT_ACCOUNT_DELETE_SUCCESS));
        assertEquals(List.of("OnDeleteSuccess"), names());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // A Google sign-in over five minutes old deletes only after reAuthenticate.
        playServices(230815045);
        account("com.google", "ann@gmail.com");
        send("googleLogin");
        await("OnLoginSuccess");
        SharedPreferences store = activity.getSharedPreferences("firebase_auth_standin", 0);
        String key = "user:" + uid();
        // Setting the stored user's at field to 0 ages its sign-in past the limit. commit() writes
        // synchronously, so the next read sees the change.
        store.edit().putString(key, new JSONObject(store.getString(key, null)).put("at", 0).toString()).commit();
        activity.FireBaseSdk.reAuthenticate();
        GameSide.idle();
        NativeLog.clear();
        send("accountDelete");
        assertEquals(List.of("OnDeleteSuccess"), names());
    }

    /**
     * A refresh with no user fails. With a guest signed in, the reply carries the new id token,
     * which differs from the one issued at login.
     */
    @Test
    public void refreshTokenConnect() throws Exception {
        send("refreshTokenConnect");
        assertEquals(List.of("OnRefreshTokenConnectFail"), names());

        send("guestLogin");
        String old = token();
        NativeLog.clear();
        send("refreshTokenConnect");
        assertEquals(List.of(token()), only("OnRefreshTokenConnectSuccess"));
        assertNotEquals(old, token());
    }

    /**
     * UserInfo moves with the signed-in user: after logout and a guest login, the provider is
     * "Anonymous".
     */
    @Test
    public void userInfoFollowsTheSignedInUser() throws Exception {
        account("com.apple", "ann@icloud.com");
        send("appleLogin");
        assertEquals("ann", activity.m_userInfo.nickName);
        assertEquals("apple.com", activity.m_userInfo.provider);

        send("logOut");
        send("guestLogin");
        assertEquals("Anonymous", activity.m_userInfo.provider);
    }

    /** Calls the sender as JNI does, then runs the main looper. */
    private static void send(String sender, Object... args) throws Exception {
        GameSide.call(JniHandlerFenvilia.class, sender, args);
    }

    /** Credential Manager answers through FireBaseSdk's executor thread: idle until the call came. */
    private static void await(String call) throws InterruptedException {
        // Up to 300 rounds of 10 ms, about three seconds. If the call never comes, the loop simply
        // ends and the following assertions fail.
        for (int i = 0; i < 300 && NativeLog.calls(call).isEmpty(); i++) {
            Thread.sleep(10);
            GameSide.idle();
        }
        // The last idle runs anything the reply posted after the awaited call.
        GameSide.idle();
    }

    private void answerFacebook(int resultCode, String token) {
        // Pops the Facebook login screen the sender started. On a cancel the token extra is null.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, resultCode, new Intent().putExtra(LoginManager.EXTRA_TOKEN, token));
        GameSide.idle();
    }

    private void playServices(int versionCode) {
        // An installed package with this name and version code is how a test provides Play
        // services.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        info.versionCode = versionCode;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private void account(String type, String name) {
        shadowOf(AccountManager.get(activity)).addAccount(new Account(name, type));
    }

    private void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static List<String> names() {
        // Names only, in the order native code received them.
        return NativeLog.calls().stream().map(call -> call.name).toList();
    }

    /** The arguments of the one call of that name. */
    private static List<Object> only(String name) {
        List<NativeLog.Call> calls = NativeLog.calls(name);
        // Uses the name as the failure message unless exactly one such call arrived.
        assertEquals(name, 1, calls.size());
        return calls.get(0).args;
    }

    private String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private String token() {
        // Reads the id token FireBaseSdk holds directly, so it reflects the latest login or
        // refresh.
        return activity.FireBaseSdk.m_id_token;
    }
}

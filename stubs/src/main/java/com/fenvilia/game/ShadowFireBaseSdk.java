/*
 * Stand-in for the game's C++ library (not part of this repository): receives the native
 * calls of the class it shadows and records each in NativeLog.
 */
package com.fenvilia.game;

import com.fenvilia.FireBaseSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Unlike the static methods of the other shadows, these shadow instance methods, and NativeLog
 * keeps only the name and arguments, so calls from different FireBaseSdk objects cannot be told
 * apart.
 */
@Implements(FireBaseSdk.class)
public class ShadowFireBaseSdk {

    @Implementation
    protected void OnRefreshTokenConnectSuccess(String id_token) {
        NativeLog.record("OnRefreshTokenConnectSuccess", id_token);
    }

    @Implementation
    protected void OnRefreshTokenConnectFail() {
        NativeLog.record("OnRefreshTokenConnectFail");
    }

    @Implementation
    protected void OnLoginSuccess(String uid, String id_token, String providerId) {
        NativeLog.record("OnLoginSuccess", uid, id_token, providerId);
    }

    @Implementation
    protected void OnLoginFail() {
        NativeLog.record("OnLoginFail");
    }

    @Implementation
    protected void OnLoginUserInfo(String market, String provider, String email, String nickName, String deviceModel, String deviceOS, String deviceLanguage, String advertisingId, String fcmToken, String uuid) {
        NativeLog.record("OnLoginUserInfo", market, provider, email, nickName, deviceModel, deviceOS, deviceLanguage, advertisingId, fcmToken, uuid);
    }

    @Implementation
    protected void OnAutoLoginSuccess(String uid, String id_token, String providerId) {
        NativeLog.record("OnAutoLoginSuccess", uid, id_token, providerId);
    }

    @Implementation
    protected void OnAutoLoginFail() {
        NativeLog.record("OnAutoLoginFail");
    }

    @Implementation
    protected void OnLogOutSuccess() {
        NativeLog.record("OnLogOutSuccess");
    }

    @Implementation
    protected void OnLogOutFail() {
        NativeLog.record("OnLogOutFail");
    }

    @Implementation
    protected void OnAccountOutSuccess() {
        NativeLog.record("OnAccountOutSuccess");
    }

    @Implementation
    protected void OnAccountOutFail() {
        NativeLog.record("OnAccountOutFail");
    }

    @Implementation
    protected void OnDeleteSuccess() {
        NativeLog.record("OnDeleteSuccess");
    }

    @Implementation
    protected void OnDeleteFail() {
        NativeLog.record("OnDeleteFail");
    }

    @Implementation
    protected void OnAnonymousLinkSuccess(String provider) {
        NativeLog.record("OnAnonymousLinkSuccess", provider);
    }

    @Implementation
    protected void OnAnonymousLinkFail() {
        NativeLog.record("OnAnonymousLinkFail");
    }

    @Implementation
    protected void OnFirebaseCustomLoginSuccess() {
        NativeLog.record("OnFirebaseCustomLoginSuccess");
    }

    @Implementation
    protected void OnFirebaseCustomLoginFail() {
        NativeLog.record("OnFirebaseCustomLoginFail");
    }
}

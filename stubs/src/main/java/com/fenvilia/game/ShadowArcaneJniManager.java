/*
 * Stand-in for the game's C++ library (not part of this repository): receives the native
 * calls of the class it shadows and records each in NativeLog.
 */
package com.fenvilia.game;

import com.fenvilia.skytombstone.manager.ArcaneJniManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method here only records its name and arguments in NativeLog, so the game's C++ code behind
 * these methods does not run in tests and nothing it would do in reply happens.
 */
@Implements(ArcaneJniManager.class)
public class ShadowArcaneJniManager {

    @Implementation
    protected static void setBattery(int level) {
        NativeLog.record("setBattery", level);
    }

    @Implementation
    protected static void setWifiRSSIState(int state) {
        NativeLog.record("setWifiRSSIState", state);
    }

    @Implementation
    protected static void setMarket(String market) {
        NativeLog.record("setMarket", market);
    }

    @Implementation
    protected static void setProductType(int type) {
        NativeLog.record("setProductType", type);
    }

    @Implementation
    protected static void setRegId(String regId) {
        NativeLog.record("setRegId", regId);
    }

    @Implementation
    protected static void setLanguage(String code) {
        NativeLog.record("setLanguage", code);
    }

    @Implementation
    protected static void loginSuccess(String url, String userId) {
        NativeLog.record("loginSuccess", url, userId);
    }

    @Implementation
    protected static void loginFailed() {
        NativeLog.record("loginFailed");
    }

    @Implementation
    protected static void loginLinkingSuccess() {
        NativeLog.record("loginLinkingSuccess");
    }

    @Implementation
    protected static void couponStatus(boolean result, String msg) {
        NativeLog.record("couponStatus", result, msg);
    }

    @Implementation
    protected static void logoutSuccess() {
        NativeLog.record("logoutSuccess");
    }

    @Implementation
    protected static void logoutFailed() {
        NativeLog.record("logoutFailed");
    }

    @Implementation
    protected static void initSuccess() {
        NativeLog.record("initSuccess");
    }

    @Implementation
    protected static void serverCheckSuccess() {
        NativeLog.record("serverCheckSuccess");
    }

    @Implementation
    protected static void serverCheckFailed(String ip) {
        NativeLog.record("serverCheckFailed", ip);
    }

    @Implementation
    protected static void exitGame() {
        NativeLog.record("exitGame");
    }

    @Implementation
    protected static void unregisterSuccess() {
        NativeLog.record("unregisterSuccess");
    }

    @Implementation
    protected static void checkPermission() {
        NativeLog.record("checkPermission");
    }

    @Implementation
    protected static void checkAlarmPermission(boolean result) {
        NativeLog.record("checkAlarmPermission", result);
    }

    @Implementation
    protected static void completeVideo() {
        NativeLog.record("completeVideo");
    }
}

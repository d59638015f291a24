/*
 * Stand-in for the game's C++ library (not part of this repository): receives the native
 * calls of the class it shadows and records each in NativeLog.
 */
package com.fenvilia.game;

import com.fenvilia.MyCardInApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MyCardInApp.class)
public class ShadowMyCardInApp {

    @Implementation
    protected void OnMyCardPurchaseSuccess(String userData) {
        NativeLog.record("OnMyCardPurchaseSuccess", userData);
    }

    @Implementation
    protected void OnMyCardPurchaseFail(int failCode, String failMsg) {
        NativeLog.record("OnMyCardPurchaseFail", failCode, failMsg);
    }
}

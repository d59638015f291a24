/*
 * Stand-in for the game's C++ library (not part of this repository): receives the native
 * calls of the class it shadows and records each in NativeLog.
 */
package com.fenvilia.game;

import com.fenvilia.GoogleInApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Like the other shadows, each method only records the call; no purchase or consume state is kept
 * between calls.
 */
@Implements(GoogleInApp.class)
public class ShadowGoogleInApp {

    @Implementation
    protected void OnPurchaseSuccess(String devOrderId, String orderId, String productId, String purchaseToken) {
        NativeLog.record("OnPurchaseSuccess", devOrderId, orderId, productId, purchaseToken);
    }

    @Implementation
    protected void OnPurchaseFail() {
        NativeLog.record("OnPurchaseFail");
    }

    @Implementation
    protected void OnConsumeSuccess(String purchaseToken) {
        NativeLog.record("OnConsumeSuccess", purchaseToken);
    }

    @Implementation
    protected void OnConsumeFail() {
        NativeLog.record("OnConsumeFail");
    }

    @Implementation
    protected void OnNoConsumeItem(String orderId, String productId, String purchaseToken) {
        NativeLog.record("OnNoConsumeItem", orderId, productId, purchaseToken);
    }

    @Implementation
    protected void OnNoConsumeItemClear() {
        NativeLog.record("OnNoConsumeItemClear");
    }

    @Implementation
    protected void OnGoogleInAppData(String productId, String strPrice) {
        NativeLog.record("OnGoogleInAppData", productId, strPrice);
    }
}

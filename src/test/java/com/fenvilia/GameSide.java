package com.fenvilia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.StandInStore;
import com.fenvilia.game.NativeLog;
import com.fenvilia.skytombstone.AppStartTest;
import com.fenvilia.skytombstone.MainActivity;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The game's side of the purchase tests: launches the app and calls Java as JNI does. */
final class GameSide {
    private GameSide() {
    }

    /** An empty store, the app launched with billing connected, and empty logs. */
    static MainActivity launch() {
        StandInStore.reset();
        MainActivity activity = AppStartTest.launch().get();
        NativeLog.clear();
        ShadowLog.clear();
        return activity;
    }

    /** Calls a (private) static member as the game's native side does, then lets the app answer. */
    static void call(Class<?> owner, String name, Object... args) throws Exception {
        for (Method m : owner.getDeclaredMethods())
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(null, args);
            }
        idle();
    }

    /** Lets the main looper run what was posted, billing answers included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the game's native side received since the last clear, e.g. "OnConsumeSuccess[tok]". */
    static List<String> natives() {
        List<String> out = new ArrayList<>();
        for (NativeLog.Call c : NativeLog.calls())
            out.add(c.toString());
        NativeLog.clear();
        return out;
    }

    /** Messages a tracking stand-in logged under its tag, without the Facebook app id. */
    static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            out.add(item.msg.replaceAll(" app=\\S*$", ""));
        return out;
    }

    /** Order slot i of key storage as productId/devOrderId/currency/price. */
    static String slot(int i) {
        return Cocos2dxHelper.getStringForKey("dev_productID_" + i, "") + "/"
                + Cocos2dxHelper.getStringForKey("dev_devOrderId_" + i, "") + "/"
                + Cocos2dxHelper.getStringForKey("dev_currency_" + i, "") + "/"
                + Cocos2dxHelper.getDoubleForKey("dev_price_" + i, 0.);
    }
}

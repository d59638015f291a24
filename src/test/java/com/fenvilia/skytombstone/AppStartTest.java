package com.fenvilia.skytombstone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;

import com.fenvilia.UserInfo;
import com.fenvilia.game.NativeLog;
import com.fenvilia.skytombstone.utils.BatteryLevelReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: does the host's part, as Android does when the app is launched. The device's sticky
 * battery status is in place, the Application is made, MainActivity goes through create, start and
 * resume, and the main looper runs. It prints the app's user info and what the game's native side
 * received. It doubles as the app-start test (job 1).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Launches MainActivity as Android does, with the battery at 57 %. */
    public static ActivityController<MainActivity> launch() {
        NativeLog.clear();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // GoogleADID reads the advertising id on a background thread; its answer comes back on the
        // main looper.
        for (int i = 0; i < 100 && "null".equals(activity.m_userInfo.advertisingId); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        UserInfo info = activity.m_userInfo;

        System.out.println("MainActivity user info:");
        for (java.lang.reflect.Field field : UserInfo.class.getFields())
            System.out.println("  " + field.getName() + " = " + field.get(info));
        System.out.println("The game's native side received:");
        for (NativeLog.Call call : NativeLog.calls())
            System.out.println("  " + call);

        assertEquals("google", info.market);
        assertEquals(Build.MODEL, info.deviceModel);
        assertEquals(Build.VERSION.SDK_INT + "(" + Build.VERSION.RELEASE + ")", info.deviceOS);
        assertEquals(info.Get_AOS_UUID(), info.uuid);
        assertEquals("en-US", info.deviceLanguage);
        assertNotEquals("null", info.advertisingId);
        assertNotEquals("null", info.fcmToken);
        assertEquals(List.of(57), NativeLog.calls("setBattery").get(0).args);
        assertEquals(List.of(info.fcmToken), NativeLog.calls("setRegId").get(0).args);

        assertTrue(receivers().contains(BatteryLevelReceiver.class));
        assertTrue(connectivityReceiverRegistered());
        controller.pause();
        assertFalse(connectivityReceiverRegistered());
    }

    private static List<Class<?>> receivers() {
        List<Class<?>> found = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            found.add(wrapper.getBroadcastReceiver().getClass());
        return found;
    }

    private static boolean connectivityReceiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (wrapper.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION))
                return true;
        return false;
    }
}

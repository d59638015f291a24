package com.fenvilia.skytombstone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvilia.game.NativeLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Job 5: in the background the Background service keeps the game's connection alive for 600 s. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /** The worker wakes every 10 s; its counter starts at 580 s, so this takes two wakes. */
    @Test
    public void keepAliveThenOneDisconnectAt600s() throws Exception {
        ActivityController<MainActivity> controller = AppStartTest.launch();
        controller.pause().stop();
        Intent started = shadowOf(controller.get()).getNextStartedService();
        assertEquals(Background.class.getName(), started.getComponent().getClassName());

        ServiceController<Background> service = Robolectric.buildService(Background.class, started).create();
        service.get().limitTimeSec = 580;
        NativeLog.clear();
        service.startCommand(0, 1);
        for (int i = 0; i < 250 && NativeLog.calls("OnBackgroundDisconnect").isEmpty(); i++)
            Thread.sleep(100);
        assertEquals("[OnBackgroundSendKeepAlive[], OnBackgroundDisconnect[]]", NativeLog.calls().toString());

        controller.restart();
        Intent stopped = shadowOf(controller.get()).getNextStoppedService();
        assertEquals(Background.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        assertFalse(service.get().flag);
    }
}

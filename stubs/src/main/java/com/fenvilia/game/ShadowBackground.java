/*
 * Stand-in for the game's C++ library (not part of this repository): receives the native
 * calls of the class it shadows and records each in NativeLog. It extends ShadowService, so the
 * service's own lifecycle still runs as Robolectric's.
 */
package com.fenvilia.game;

import com.fenvilia.skytombstone.Background;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

@Implements(Background.class)
public class ShadowBackground extends ShadowService {

    @Implementation
    protected static void OnBackgroundSendKeepAlive() {
        NativeLog.record("OnBackgroundSendKeepAlive");
    }

    @Implementation
    protected static void OnBackgroundDisconnect() {
        NativeLog.record("OnBackgroundDisconnect");
    }
}

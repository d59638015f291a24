/*
 * Stand-in for the game's C++ library (not part of this repository): receives the native
 * calls of the class it shadows and records each in NativeLog.
 */
package com.fenvilia.game;

import com.fenvilia.skytombstone.Background;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Background.class)
public class ShadowBackground {

    @Implementation
    protected static void OnBackgroundSendKeepAlive() {
        NativeLog.record("OnBackgroundSendKeepAlive");
    }

    @Implementation
    protected static void OnBackgroundDisconnect() {
        NativeLog.record("OnBackgroundDisconnect");
    }
}

/*
 * Stand-in for the Cocos2d-x engine's host activity (the engine is not served here). It keeps the
 * static context that the game's Java side reads, and shows a GL view with no renderer as content,
 * since no engine draws here. There is no GL thread either: work meant for it runs on the UI
 * thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(new Cocos2dxGLSurfaceView(this));
    }

    public void runOnGLThread(final Runnable runnable) {
        runOnUiThread(runnable);
    }
}

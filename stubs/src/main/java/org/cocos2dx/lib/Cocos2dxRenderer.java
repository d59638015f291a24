/*
 * Stand-in for the Cocos2d-x engine's renderer (the engine is not served here). The engine fills the
 * name from the GL driver when its surface is created; no GL surface is created here, so it stays
 * unset.
 */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {

    public static String sGlRendererName = null;
}

/*
 * Application base from the MyCard PSDKApplication that installs MultiDex as soon as the base
 * context attaches.
 */
package com.fenvilia.skytombstone;

import android.content.Context;

import androidx.multidex.MultiDex;

import tw.com.mycard.sdk.libs.PSDKApplication;

public class SkytombstoneApplication extends PSDKApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }
}

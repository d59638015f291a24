package com.fenvilia.skytombstone.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.fenvilia.skytombstone.manager.ArcaneJniManager;

/**
 * Receives ACTION_BATTERY_CHANGED, which MainActivity registers, and passes the charge as a
 * percentage to native code. For example level 45 of scale 50 gives 90.
 */
public class BatteryLevelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A broadcast without a usable level or scale carries no charge to report.
        if (level < 0 || scale <= 0)
            return;

        ArcaneJniManager.setBatteryInfo(level * 100 / scale);
    }
}

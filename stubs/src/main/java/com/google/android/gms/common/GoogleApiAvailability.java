// Stand-in for Play services availability (a device program): answers from whether the package
// com.google.android.gms is installed and enabled on this device.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return info.applicationInfo == null || info.applicationInfo.enabled
                    ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /** Nothing can be installed here: the task fails unless the services are already usable. */
    public Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            int status = isGooglePlayServicesAvailable(activity);
            if (status == ConnectionResult.SUCCESS) source.setResult(null);
            else source.setException(new Exception(status == ConnectionResult.SERVICE_MISSING
                    ? "Google Play services is missing" : "Google Play services is disabled"));
        });
        return source.getTask();
    }
}

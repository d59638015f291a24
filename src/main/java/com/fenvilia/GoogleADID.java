package com.fenvilia;

import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.fenvilia.skytombstone.MainActivity;

/**
 * Reads the advertising id off the main thread, as Play services requires, and stores it in the
 * activity's UserInfo once it arrives.
 */
public class GoogleADID extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... voids) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(MainActivity.getContext()).getId();
        } catch (Exception e) {
            Dlog.w("k.c.h", "GoogleADID fail " + e);
            return null;
        }
    }

    /**
     * Runs on the main thread. A failed read leaves the earlier value in place.
     */
    @Override
    protected void onPostExecute(String advertisingId) {
        MainActivity activity = MainActivity.GetInstance();
        if (advertisingId != null && activity != null && activity.m_userInfo != null)
            activity.m_userInfo.advertisingId = advertisingId;
    }
}

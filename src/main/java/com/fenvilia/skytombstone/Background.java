/*
 * Runs a started service whose worker thread wakes every 10 seconds and calls native keep-alive or
 * disconnect hooks. onCreate resets the shared fields, onStartCommand launches one daemon thread,
 * and onDestroy clears running so the loop ends after its current sleep. The thread also stops itself
 * once MainActivity.GetInstance() returns null. While the activity exists, keep-alives go out
 * until 600 seconds have been counted, and then disconnect is sent once.
 */
package com.fenvilia.skytombstone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvilia.Dlog;

public class Background extends Service {

    /**
     * Loop condition shared with the worker thread. It is set true in onCreate and cleared by
     * onDestroy or when no activity instance exists.
     */
    volatile boolean running;
    /**
     * Seconds counted by the worker, 10 per wake while the activity exists. Only the first
     * onStartCommand of a service creation starts the worker.
     */
    int limitTimeSec = 0;
    /** The worker, once onStartCommand has started it. */
    Thread thread;
    /**
     * Guards the disconnect branch so OnBackgroundDisconnect runs only once per service creation.
     */
    boolean bDisconnect = false;
    /**
     * Bodies are supplied by native code registered at runtime.
     */
    public static native void OnBackgroundSendKeepAlive();
    public static native void OnBackgroundDisconnect();
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Dlog.d("k.c.h", "k.c.h OnBackgroundSendKeepAlive onStartCommand()");
        if (thread != null)
            return START_STICKY;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 10초마다 keep-alive 전송, 600초가 지나면 한 번만 disconnect 호출
                while (running)
                {
                    try {
                        Thread.sleep(10000);
                        if(MainActivity.GetInstance() != null)
                        {
                            // Example: after 59 wakes the counter is 590 and a keep-alive is sent.
                            // On the 60th wake it reaches 600, so the else branch fires the one
                            // disconnect. Later wakes do nothing until running clears.
                            limitTimeSec += 10;
                            if(running == true && limitTimeSec < 600)
                            {
                                Dlog.d("k.c.h", "k.c.h OnBackgroundSendKeepAlive keep time : " + limitTimeSec);
                                OnBackgroundSendKeepAlive();
                            }
                            else if(running == true)
                            {
                                if(bDisconnect == false) {
                                    OnBackgroundDisconnect();
                                    bDisconnect = true;
                                }
                            }
                        }
                        else
                        {
                            Dlog.d("k.c.h", "k.c.h OnBackgroundSendKeepAlive Arcane.GetInstance() == null");
                            running = false;
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.setDaemon(true);
        thread.start();

        // START_STICKY lets the system recreate the service after killing it. onCreate then resets
        // the counter and the disconnect guard.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        limitTimeSec = 0;
        bDisconnect = false;
        Dlog.d("k.c.h", "k.c.h OnBackgroundSendKeepAlive onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        Dlog.d("k.c.h", "k.c.h OnBackgroundSendKeepAlive onDestroy()");
    }
}

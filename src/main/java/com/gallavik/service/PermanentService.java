/*
 * Tracks whether the service is running through the static alive flag: onStartCommand sets it and
 * onDestroy clears it. START_STICKY asks the system to recreate the service after it is killed,
 * and onBind returning null means clients cannot bind to it.
 */
package com.gallavik.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.gallavik.utils.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class PermanentService extends Service {
    public static AtomicBoolean alive = new AtomicBoolean();

    public static void startService(Context context) {
        LogUtils.d("startService");
        if (alive.get()) return;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        alive.set(true);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        alive.set(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

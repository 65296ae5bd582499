/*
 * Keeps one LockScreenReceiver for the whole life of the service. onCreate registers it for
 * screen-on and phone-state broadcasts, and onDestroy unregisters that same instance. START_STICKY
 * has the system create the service again after a kill, and with it the registration.
 */
package com.mivino.accuweather.accurate.weather.forecast.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.mivino.accuweather.accurate.weather.forecast.receiver.LockScreenReceiver;

/**
 * Runs while the lock-screen setting is on and keeps LockScreenReceiver registered, since a
 * receiver declared in the manifest never gets SCREEN_ON. The same receiver instance also hears
 * the phone state, so its call flags stay current and a ringing call takes the lock screen down.
 */
public class ServiceLockScreen extends Service {

    private LockScreenReceiver lockScreenReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        lockScreenReceiver = new LockScreenReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // Phone-state changes go to the same receiver instance, so one object sees both kinds of
        // broadcast.
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(lockScreenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Restarted by the system after being killed, so the receiver comes back with it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // This must be the instance registered in onCreate, since unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        unregisterReceiver(lockScreenReceiver);
        super.onDestroy();
    }
}

package com.mivanix.tickets.Custom;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by Act_Main in onCreate and stopped when the last main screen is destroyed; it binds
 * to nothing.
 */
public class MyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means clients cannot bind; the service is only started.
        return null;
    }
}

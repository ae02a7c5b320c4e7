/*
 * Started by the splash screen when the app opens. It keeps the app's live status going for the
 * rest of the process: it starts AppLiveService, the foreground service whose notification shows
 * whether the user is online, and asks to be restarted if the system stops it. It binds to
 * nothing.
 */
package com.almefen.pipiyuewan.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.almefen.pipiyuewan.app.AppLiveService;

public class HeartBeatService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLiveService.start(this);
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Foreground service whose notification shows whether a user is logged in. start launches it only
 * when ActivityManager does not list it as running. On Android O and later it uses
 * startForegroundService, and onCreate meets that call's requirement by running updateStatus and
 * so startForeground. While alive, it listens on EventBus for login status changes and rebuilds
 * the same notification each time.
 */
package com.almefen.pipiyuewan.app;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.orhanobut.logger.Logger;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.event.UserLoginStatusChangeEvent;
import com.almefen.pipiyuewan.util.FP;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppLiveService extends Service {
    private static final String TAG = "AppLiveService";
    public AppLiveService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so login events reach it only while the
        // service exists.
        EventBus.getDefault().register(this);
        updateStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public static void start(Context context) {
        // The check comes first so a running service is not started again; any exception thrown
        // while starting is logged and swallowed, so the caller never sees a failure.
        if (!isServiceRunning(context)) {
            Intent intent = new Intent(context, AppLiveService.class);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            } catch (Exception e) {
                Logger.e("start AppLiveService exception occur! msg:%s", e.getMessage());
            }
        }
    }

    public static boolean isServiceRunning(Context mContext) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningServiceInfo> serviceList = null;
            try {
                // Integer.MAX_VALUE asks for every running service; on SecurityException the list
                // stays null and reaches the FP.empty guard as null.
                serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
            } catch (SecurityException e) {
                Logger.e(TAG, e);
            }
            if (!FP.empty(serviceList)) {
                for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
                    // Matching is by fully qualified class name, so only an entry for this service
                    // class counts.
                    if (serviceInfo.service.getClassName().equals(AppLiveService.class.getName())) {
                        Logger.i("live service isRunning");
                        isRunning = true;
                        break;
                    }
                }
            }
        }
        if (!isRunning) {
            Logger.i("live service not Running");
        }
        return isRunning;
    }

    public static void stop(Context context) {
        Logger.i("live service stop");
        context.stopService(new Intent(context, AppLiveService.class));
    }


    /**
     * MAIN thread mode means the notification is rebuilt on the main thread even when setUser runs
     * on a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginStatusChangeEvent(UserLoginStatusChangeEvent event) {
        updateStatus();
    }

    private void updateStatus() {
        boolean loginIn = false;
        loginIn = UserInfoManager.getInstance().getUser() != null;


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "app_notification_channel_main");

        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        //静音
        builder.setSound(null);
        // A pattern holding a single zero is only a zero-length initial delay with no vibration
        // segment.
        builder.setVibrate(new long[]{0});
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setSmallIcon(R.mipmap.icon_app_logo);
        builder.setContentTitle("皮皮約玩");
        builder.setContentText(loginIn ? "在線" : "離線");
        builder.setTicker(loginIn ? "在線" : "離線");
        // Reusing the same id replaces the current foreground notification instead of adding
        // another, so each login change only updates its text.
        startForeground(66666666, builder.build());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Downloads the new app version that VersionUtil found: started by ActivityUtil.startDownload
 * with the file's address in the "url" extra, it saves the file under the app's download folder
 * (named after the last part of the address) with FileDownloader, tells the user when the download
 * starts, ends or fails, and stops itself when no download is left running.
 */
package com.almefen.pipiyuewan.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.almefen.pipiyuewan.util.CommonToast;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

/**
 * Each start command begins its own download, so several can run at once; the service's lifetime
 * is tied to the count in running rather than to any one task.
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";

    /**
     * Downloads started and not yet ended: raised once before each start, lowered once in each of
     * the four ending callbacks through done().
     */
    private int running = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent (or a missing url extra) starts nothing, and the service then stops unless
        // an earlier download is still counted.
        String url = intent == null ? null : intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        // getExternalFilesDir returns null when external storage is unavailable, so the app's
        // internal files folder is used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getFilesDir();
        }
        // Example: for a/b/v2.apk?t=1 the text after the last '/' is v2.apk?t=1, and cutting at
        // '?' leaves v2.apk; an address ending in '/' gives an empty name, which becomes
        // update.apk.
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        if (TextUtils.isEmpty(name)) {
            name = "update.apk";
        }
        final String path = new File(dir, name).getAbsolutePath();
        FileDownloader.setup(this);
        // Counted before start() so that an ending callback, however early it fires, decrements a
        // count that already includes this task.
        running++;
        CommonToast.show("開始下載");
        FileDownloader.getImpl().create(url)
                .setPath(path)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Progress is only logged; the user sees nothing until the download ends.
                        Log.i(TAG, "download progress " + soFarBytes + "/" + totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Log.i(TAG, "downloaded to " + path);
                        CommonToast.show("下載完成");
                        done();
                    }

                    // A pause counts as an end, so a paused download no longer keeps the service
                    // alive.
                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        done();
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        Log.e(TAG, "download failed", e);
                        CommonToast.show("下載失敗");
                        done();
                    }

                    // Also counted as an end, with no message to the user.
                    @Override
                    protected void warn(BaseDownloadTask task) {
                        done();
                    }
                })
                .start();
        // Not sticky: after the process is killed the system does not restart the service, so an
        // interrupted download is not resumed by it.
        return START_NOT_STICKY;
    }

    private void done() {
        running--;
        stopIfIdle();
    }

    /**
     * The count is checked against zero or below, so an extra decrement still stops the service
     * rather than keeping it alive.
     */
    private void stopIfIdle() {
        if (running <= 0) {
            stopSelf();
        }
    }

    /**
     * Started only, never bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

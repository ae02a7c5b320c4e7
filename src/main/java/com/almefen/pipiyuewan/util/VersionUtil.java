/*
 * App version helpers: the installed version name, whether a given version is newer, and a check
 * against the server (system/checkVersion) that records the latest version and its download url in
 * SystemInfoManager and tells the user what it found.
 */
package com.almefen.pipiyuewan.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.almefen.pipiyuewan.app.SystemInfoManager;
import com.almefen.pipiyuewan.remote.RestRequestCallback;
import com.almefen.pipiyuewan.remote.SystemService;

import java.io.IOException;

public class VersionUtil {

    /** The installed version name, "" if it can't be read. */
    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** True when version (dotted numbers, e.g. "1.2.0") is above the installed one. */
    public static boolean newVersion(Context context, String version) {
        if (FP.empty(version)) {
            return false;
        }
        return compare(version, getVersion(context)) > 0;
    }

    private static int compare(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? toInt(pa[i]) : 0;
            int vb = i < pb.length ? toInt(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Asks the server for the latest version. A newer one is always announced; "up to date" only
     * when showLatestTip.
     */
    public static void checkVersion(final Context context, final boolean showLatestTip) {
        SystemService.checkVersion(Build.VERSION.RELEASE, Build.BRAND, Build.MODEL, getVersion(context), new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.getJSONObject("data");
                if (response.getIntValue("code") != 200 || data == null) {
                    return;
                }
                SystemInfoManager info = SystemInfoManager.getInstance();
                info.checked = true;
                info.newVersion = data.getString("version");
                info.url = data.getString("url");
                if (newVersion(context, info.newVersion)) {
                    Toast.makeText(context, "發現新版本 " + info.newVersion, Toast.LENGTH_LONG).show();
                } else if (showLatestTip) {
                    Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

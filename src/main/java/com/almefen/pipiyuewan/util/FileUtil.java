/*
 * File helpers: the media type of a file by its name (for uploads), and the local folder where
 * gift pictures are cached.
 */
package com.almefen.pipiyuewan.util;

import android.os.Environment;

import java.net.URLConnection;

import okhttp3.MediaType;

public class FileUtil {

    /** Ends with a separator, so a file name can be appended directly. */
    public static String getAppStorageLocalGiftPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/pipiyuewan/gift/";
    }

    /** "a.png" -> image/png; an unknown extension gives application/octet-stream. */
    public static MediaType judgeTypeByPath(String path) {
        String type = URLConnection.guessContentTypeFromName(path);
        if (type == null) {
            String lower = path == null ? "" : path.toLowerCase();
            if (lower.endsWith(".mp3")) {
                type = "audio/mpeg";
            } else if (lower.endsWith(".webp")) {
                type = "image/webp";
            } else {
                type = "application/octet-stream";
            }
        }
        return MediaType.parse(type);
    }
}

/*
 * Reads audio files from the device's external media store into Song records and formats durations
 * and byte sizes for display. getMusicData walks the cursor one row at a time, reads each column
 * by name, keeps only files above a size threshold, and may rewrite singer and title from the file
 * name. A missing column makes getColumnIndexOrThrow throw IllegalArgumentException. Song is a
 * plain mutable holder, and its musicId is derived from its final title and singer.
 */
package com.almefen.pipiyuewan.voiceroom.bgmusiccomponent;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalMusicUtils {

    /**
     * Returns an empty list when the resolver gives back a null cursor. The sort order argument
     * orders rows by the IS_MUSIC column, ascending by default.
     */
    public static List<Song> getMusicData(Context context) {
        List<Song> datas = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore
                .Audio.AudioColumns.IS_MUSIC);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Song song = new Song();
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns
                        .DISPLAY_NAME));
                // song starts as the full display name with its extension; only the dash rule
                // below can shorten it.
                song.song = name;
                song.singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
                song.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
                song.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
                song.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));
                song.album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM));
                song.composer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns
                        .COMPOSER));
                // The threshold is 800,000 bytes (1000 * 800), not 800 KiB. Smaller files never
                // reach the list.
                if (song.size > 1000 * 800) {
                    // A display name like "Artist - Title.mp3" overrides the ARTIST column: the
                    // singer becomes "Artist" and the song "Title" with the extension stripped.
                    // Only the first two dash-separated pieces are used; a name without a piece
                    // after its dash keeps the columns' values.
                    String[] split = name.split("-");
                    if (split.length > 1) {
                        song.singer = split[0].trim();
                        name = split[1].trim();
                        // lastIndexOf trims only the final extension, so "Title.live.mp3" becomes
                        // "Title.live".
                        int i = name.lastIndexOf(".");
                        if (i != -1) {
                            song.song = name.substring(0, i);
                        } else {
                            song.song = name;
                        }
                    }

                    // Java string concatenation turns a null part into "null", so a row with no
                    // artist still gets an id. Two songs whose title and singer concatenate to
                    // strings with equal hash codes share an id.
                    song.musicId = (song.song + song.singer).hashCode();

                    datas.add(song);
                }
            }
            cursor.close();
        }
        return datas;
    }

    /**
     * Takes milliseconds and truncates to whole seconds, then splits them into minutes and
     * zero-padded seconds. For example, 125999 ms gives 125 s, which is 2 min 5 s, shown as
     * "2:05". Minutes are not capped, so 3725000 ms gives "62:05".
     */
    public static String formatTime(int time) {

        time = time / 1000;
        int minute = time / 60;
        int second = time % 60;

        StringBuilder time_result = new StringBuilder();
        if (second < 10) {
            time_result.append(minute).append(":0").append(second);
        } else {
            time_result.append(minute).append(":").append(second);
        }

        return time_result.toString();
    }

    /**
     * Divides by 1024 twice, so "mb" here means mebibytes. 1572864 bytes gives "1.50mb".
     * Locale.ENGLISH keeps the decimal separator a dot on every device locale.
     */
    public static String formatSize(long size) {
        return String.format(Locale.ENGLISH, "%.2fmb", (float) size / 1024 / 1024);
    }

    /**
     * duration holds the DURATION column value in milliseconds, which is what formatTime expects,
     * and size holds bytes.
     */
    public static class Song {
        public String singer;
        public String song;
        public String path;
        public int duration;
        public long size;
        public String album;
        public String composer;

        /**
         * Set from (song + singer).hashCode() only for songs that pass the size filter.
         */
        public long musicId;

        @Override
        public String toString() {
            return "Song{" +
                    "singer='" + singer + '\'' +
                    ", song='" + song + '\'' +
                    ", path='" + path + '\'' +
                    ", duration=" + duration +
                    ", size=" + size +
                    ", album='" + album + '\'' +
                    ", composer='" + composer + '\'' +
                    '}';
        }

    }
}

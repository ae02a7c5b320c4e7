/*
 * Robolectric tests for a room's background music. Songs listed by a fake MediaStore provider are
 * added to my music, searched by keypad digits, and played through AgoraChannelCore's audio
 * mixing. They are then paused, cycled through play modes, seeked, shown in the room's control
 * panel and deleted. A second test downloads a song from the server's hot list instead.
 * DeviceSongs serves the static deviceSongs rows that deviceSong() fills, so songs must be added
 * before the provider is queried. stopMusic() stops playback and clears those rows after each
 * test, so BgMusicCore's singleton and the song list start fresh.
 */
package com.almefen.pipiyuewan.voiceroom;

import static com.almefen.pipiyuewan.testutil.RoomScreens.row;
import static com.almefen.pipiyuewan.testutil.RoomScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.backend.RoomStore;
import com.almefen.pipiyuewan.core.agora.channel.AgoraChannelCore;
import com.almefen.pipiyuewan.core.room.BgMusicCore;
import com.almefen.pipiyuewan.testutil.RoomScreenTest;
import com.almefen.pipiyuewan.testutil.RoomScreens;
import com.almefen.pipiyuewan.testutil.TestBackend;
import com.almefen.pipiyuewan.voiceroom.bgmusiccomponent.VoiceRoomBgMusicSelectActivity;
import com.almefen.pipiyuewan.voiceroom.bgmusiccomponent.VoiceRoomUploadLocalMusicActivity;

import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Background music in a room: device songs into "my music", searched, played and controlled, deleted. */
public class VoiceRoomBgMusicTest extends RoomScreenTest {
    /**
     * This column order is the order of each row array built in deviceSong(); MatrixCursor pairs
     * values with columns by position.
     */
    private static final String[] COLUMNS = {
            MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.DURATION,
            MediaStore.Audio.AudioColumns.SIZE, MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.COMPOSER};
    /**
     * Static, so the provider instance Robolectric creates can read the rows the test added.
     */
    private static final List<Object[]> deviceSongs = new ArrayList<>();

    /** The device's audio as MediaStore lists it. */
    public static class DeviceSongs extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Projection, selection and sort order are ignored: every added row is returned under
            // COLUMNS. Any filtering, such as dropping small files, is left to the app.
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            deviceSongs.forEach(cursor::addRow);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query returns data; getType and insert return null, and delete and update
            // return 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void stopMusic() {
        // Stops the mixing first, then empties the shared rows, so the next test's provider starts
        // with no songs.
        BgMusicCore.INSTANCE.stopPlayMusic();
        deviceSongs.clear();
    }

    /** A device song: a file of the seconds at 128 kbit/s, listed with the size MediaStore gives. */
    private static void deviceSong(String displayName, int seconds, long listedSize) throws IOException {
        // Each song is written under its display name in the app's cache dir, so it gets a real
        // path that the player can open.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), displayName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 128 kbit/s is 16,000 bytes per second, so a 10 s song is 160,000 zero bytes. The
            // size MediaStore reports comes only from listedSize.
            out.write(new byte[seconds * 16000]);
        }
        // Duration goes in as milliseconds: 10 s becomes 10000, which the position seek bar later
        // shows as a max of 10.
        deviceSongs.add(new Object[]{displayName, "<unknown>", file.getAbsolutePath(), seconds * 1000,
                listedSize, "專輯", ""});
    }

    /** Taps the bar at the fraction of its width. */
    private static void tap(SeekBar bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        // x is the track's left edge plus the given fraction of the track width between the
        // paddings. For example, padding 10 on each side, width 220 and fraction 0.5 give 10 + 200
        // × 0.5 = 110.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        // A down and an up at the same point, 50 ms apart, make a tap, which the SeekBar turns
        // into the progress for that point.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    /** The latest toast (CommonToast posts it to the main looper). */
    private static String toast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    private static VoiceRoomBgMusicSelectActivity openMusicPage(NewVoiceRoomActivity screen) {
        // The music entry in the more-functions list starts the music page, which is then built
        // from that started intent.
        screen.findViewById(R.id.iv_button_more_func).performClick();
        RoomScreens.clickRow(screen.findViewById(R.id.func_recycler_list), "音樂");
        return Robolectric.buildActivity(VoiceRoomBgMusicSelectActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    @Test
    public void deviceSongsGoIntoMyMusic_andAreSearchedPlayedControlledAndDeleted() throws IOException {
        deviceSong("周杰倫 - 晴天.mp3", 10, 4_200_000L);
        deviceSong("Adele - Hello.mp3", 10, 3_600_000L);
        deviceSong("鈴聲.mp3", 1, 16_000L); // under 800 kB: not music
        // Registered under MediaStore.AUTHORITY, so the app's MediaStore audio query reaches
        // DeviceSongs.
        Robolectric.buildContentProvider(DeviceSongs.class).create(MediaStore.AUTHORITY);
        RoomStore.Room room = store.rooms.create(me.uid, "音樂房", "", 1);
        NewVoiceRoomActivity screen = RoomScreens.enterFromHome(room.roomId);

        VoiceRoomBgMusicSelectActivity music = openMusicPage(screen);
        // The local list starts empty because nothing has been added yet.
        TestBackend.await(() -> music.findViewById(R.id.local_music_empty_view).getVisibility() == View.VISIBLE);
        music.findViewById(R.id.iv_more_button).performClick();
        // The more button's popup has a single content view; clicking it starts the device songs
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        VoiceRoomUploadLocalMusicActivity device = Robolectric.buildActivity(VoiceRoomUploadLocalMusicActivity.class,
                shadowOf(music).getNextStartedActivity()).setup().get();
        RecyclerView deviceList = device.findViewById(R.id.local_music_list);
        TestBackend.await(() -> row(deviceList, "晴天") != null && row(deviceList, "Hello") != null);
        // 鈴聲 is listed by the provider, but the app leaves it out of the device list because of
        // its listed size.
        assertNull(row(deviceList, "鈴聲"));
        EditText deviceSearch = device.findViewById(R.id.et_local_music_search_content);
        deviceSearch.setText("78"); // q(ing) t(ian) on the keypad
        assertNull(row(deviceList, "Hello"));
        row(deviceList, "晴天").performClick();
        // A tap on a device row adds that song to my music and confirms it with a toast.
        assertEquals("添加成功", toast());
        deviceSearch.setText("43556"); // hello
        row(deviceList, "Hello").performClick();
        // Finishing the device screen returns to the music page, whose list must then show both
        // added songs.
        device.finish();

        RecyclerView mine = music.findViewById(R.id.local_music_list);
        TestBackend.await(() -> row(mine, "晴天") != null && row(mine, "Hello") != null);
        EditText search = music.findViewById(R.id.et_local_music_search_content);
        search.setText("4355"); // hell(o)
        assertNull(row(mine, "晴天"));
        // Clearing the search brings the full list back.
        search.setText("");
        TestBackend.await(() -> row(mine, "晴天") != null);

        row(mine, "晴天").findViewById(R.id.fl_button_play).performClick();
        // Play starts Agora audio mixing. The control panel then shows the song's name, and the
        // play button toggles pause.
        TestBackend.await(AgoraChannelCore.INSTANCE::isStartAudioMixing);
        View playing = music.findViewById(R.id.current_play_music_control_panel);
        assertEquals(View.VISIBLE, playing.getVisibility());
        assertEquals("晴天", text(playing, R.id.tv_play_music_name));
        playing.findViewById(R.id.iv_music_play_button).performClick();
        assertTrue(AgoraChannelCore.INSTANCE.isPauseAudioMixing());
        playing.findViewById(R.id.iv_music_play_button).performClick();
        assertFalse(AgoraChannelCore.INSTANCE.isPauseAudioMixing());
        // Each tap on the mode button moves to the next mode and toasts its name, in this order.
        String[] modes = {"隨機播放", "單曲循環", "列表循環"};
        for (String mode : modes) {
            playing.findViewById(R.id.iv_music_play_mode).performClick();
            assertEquals(mode, toast());
        }
        // Layout gives the seek bars a width, which tap() needs to work out its x.
        RoomScreens.layout(music.getWindow().getDecorView());
        SeekBar position = playing.findViewById(R.id.music_play_position_seekbar);
        // Max is the duration in seconds, 10000 ms / 1000 = 10. Tapping halfway then sets progress
        // 5 and moves the mixing position to 5000 ms.
        TestBackend.await(() -> position.getMax() == 10);
        tap(position, 0.5f);
        assertEquals(5, position.getProgress());
        assertEquals(5, AgoraChannelCore.INSTANCE.getAudioMixingCurrentPosition() / 1000); // playing on from 5 s
        music.finish();

        // After the room screen is paused and resumed, its own control panel must show the song
        // that is still playing.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
        ShadowLooper.idleMainLooper(); // the fragments resume
        View panel = screen.findViewById(R.id.bg_music_play_control);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("晴天", text(panel, R.id.tv_playing_music_name));
        RoomScreens.layout(screen.getWindow().getDecorView());
        // Tapping 0.3 of the volume bar's width gives a mixing volume of 30.
        tap(panel.findViewById(R.id.music_playing_volume_seekbar), 0.3f);
        assertEquals(30, AgoraChannelCore.INSTANCE.getCurrentAudioMixingVolume());
        // Next moves on to the following song in my music, Hello.
        panel.findViewById(R.id.iv_play_next_music).performClick();
        TestBackend.await(() -> "Hello".equals(text(panel, R.id.tv_playing_music_name)));

        panel.findViewById(R.id.iv_goto_music_page).performClick();
        VoiceRoomBgMusicSelectActivity again = Robolectric.buildActivity(VoiceRoomBgMusicSelectActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        RecyclerView list = again.findViewById(R.id.local_music_list);
        TestBackend.await(() -> row(list, "晴天") != null);
        // A long click asks to delete the song. The dialog's positive button confirms, and only 晴天
        // leaves the list.
        row(list, "晴天").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> row(list, "晴天") == null && row(list, "Hello") != null);
    }

    @Test
    public void theHotTabListsAndSearchesTheServersSongs_andDownloadsOneIntoMyMusic() {
        // the system's part: FileDownloader's download service, bound when the download starts
        Application app = RuntimeEnvironment.getApplication();
        // The service is created directly and its onBind binder is registered with the shadow
        // application, so a bindService for this component connects to it.
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind)
                .create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
        RoomStore.Room room = store.rooms.create(me.uid, "曲庫房", "", 1);
        NewVoiceRoomActivity screen = RoomScreens.enterFromHome(room.roomId);
        VoiceRoomBgMusicSelectActivity music = openMusicPage(screen);
        RecyclerView hot = music.findViewById(R.id.hot_music_list);
        // The hot tab lists the server's songs; both titles must be present before the search.
        TestBackend.await(() -> row(hot, "小幸運") != null && row(hot, "告白氣球") != null);
        EditText search = music.findViewById(R.id.et_hot_music_search_content);
        search.setText("周杰倫");
        // The search runs on the IME search action, not on text change. Its result keeps 告白氣球 and
        // drops 小幸運.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestBackend.await(() -> row(hot, "小幸運") == null && row(hot, "告白氣球") != null);

        // The download adds the song to my music once it has completed.
        row(hot, "告白氣球").findViewById(R.id.iv_button_download).performClick();
        RecyclerView mine = music.findViewById(R.id.local_music_list);
        TestBackend.await(() -> {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); // FileDownloader's 10 ms message interval
            return row(mine, "告白氣球") != null;
        });
        // After the download, the hot row shows its play button.
        assertEquals(View.VISIBLE, row(hot, "告白氣球").findViewById(R.id.fl_button_play).getVisibility());
        // The downloaded song is the only entry in my music, so get(0) is that song, and its file
        // must hold data.
        File file = new File(BgMusicCore.INSTANCE.getLocalMusicList(false).get(0).musicFilePath);
        assertTrue(file.length() > 0);
    }
}

/*
 * BgMusicCore over the application's own setup (VactorApplication.onCreate: OkHttp, the IM and
 * Agora stand-ins): my music stored, listed and deleted; next after the list changed; a stopped
 * track plays no next.
 */
package com.almefen.pipiyuewan.core.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.almefen.pipiyuewan.app.UserInfoManager;
import com.almefen.pipiyuewan.bean.User;
import com.almefen.pipiyuewan.core.agora.channel.AgoraChannelCore;
import com.almefen.pipiyuewan.core.room.bean.MusicPlayMode;
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomBgMusicInfo;
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomBgMusicState;
import com.almefen.pipiyuewan.core.room.event.LocalMusicDeleteSuccessEvent;
import com.almefen.pipiyuewan.core.room.event.MusicAddToLocalSuccessEvent;
import com.almefen.pipiyuewan.core.room.event.QueryLocalMusicListResultEvent;
import com.almefen.pipiyuewan.testutil.TestBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.almefen.pipiyuewan.testutil.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Background music: the user's local list in the database, and playing over the voice channel. */
@RunWith(AppTestRunner.class)
public class BgMusicCoreTest {
    /**
     * Every event posted while this test is registered. The copy-on-write list lets the await
     * conditions read it while events are being added.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // Sets a user before any test touches BgMusicCore. Some tests switch to their own uid
        // before saving tracks.
        UserInfoManager.getInstance().setUser(new User(4242));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Playback is stopped first, because BgMusicCore.INSTANCE is a singleton that would carry
        // a playing track into the next test.
        BgMusicCore.INSTANCE.stopPlayMusic();
        EventBus.getDefault().unregister(this);
        UserInfoManager.getInstance().setUser(null);
    }

    /**
     * Subscribing to Object receives every posted event type; count and reload filter by class.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    private long count(Class<?> type) {
        // Counts the recorded events of that type, subclasses included.
        return events.stream().filter(type::isInstance).count();
    }

    private static VoiceRoomBgMusicInfo track(long id, String name, String path) {
        // Every track is built as downloaded and ready to play; the id fills both the first and
        // the seventh argument, and only the id, name and path vary between calls.
        return new VoiceRoomBgMusicInfo(id, name, "1.00mb", "歌手", "", 0, id, path, "",
                VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY);
    }

    private List<VoiceRoomBgMusicInfo> reload() {
        // Takes the count before asking, so a result event left from an earlier reload cannot end
        // the wait. getLocalMusicList(true) starts the query, and getLocalMusicList(false) then
        // returns the list it loaded.
        long before = count(QueryLocalMusicListResultEvent.class);
        BgMusicCore.INSTANCE.getLocalMusicList(true);
        TestBackend.await(() -> count(QueryLocalMusicListResultEvent.class) > before);
        return BgMusicCore.INSTANCE.getLocalMusicList(false);
    }

    @Test
    public void localMusicIsStoredListedAndDeleted() {
        BgMusicCore.INSTANCE.saveMusic(track(1, "一", "/m/1.mp3"));
        // Each save is awaited before the next, so the save order, and with it the list order, is
        // fixed.
        TestBackend.await(() -> count(MusicAddToLocalSuccessEvent.class) == 1);
        BgMusicCore.INSTANCE.saveMusic(track(2, "二", "/m/2.mp3"));
        TestBackend.await(() -> count(MusicAddToLocalSuccessEvent.class) == 2);
        List<VoiceRoomBgMusicInfo> list = reload();
        assertEquals(2, list.size());
        // Newest first: track 2, saved last, is at index 0.
        assertEquals("/m/2.mp3", list.get(0).musicFilePath);
        // A copy with only id 1 and an empty name and path is still found in the list.
        assertTrue(BgMusicCore.INSTANCE.isInLocalMusicList(track(1, "", "")));

        // Deleting by a copy that carries only id 1 removes the first track, leaving track 2
        // alone.
        BgMusicCore.INSTANCE.deleteMusic(track(1, "", ""));
        TestBackend.await(() -> count(LocalMusicDeleteSuccessEvent.class) == 1);
        list = reload();
        assertEquals(1, list.size());
        assertEquals(2, list.get(0).musicId);
    }

    @Test
    public void nextGoesOnFromThePlayingTrackAfterTheListChanged() {
        UserInfoManager.getInstance().setUser(new User(4444));
        String[] names = {"江南", "Love Story", "演員", "小幸運"};
        for (int i = 0; i < 3; i++) {
            // Copied into a fresh local each pass because the lambda needs an effectively final
            // value.
            int saved = i + 1;
            BgMusicCore.INSTANCE.saveMusic(track(i + 1, names[i], "/m/" + (i + 1) + ".mp3"));
            TestBackend.await(() -> count(MusicAddToLocalSuccessEvent.class) == saved);
        }
        List<VoiceRoomBgMusicInfo> list = reload(); // newest first: 演員, Love Story, 江南
        BgMusicCore.INSTANCE.setMusicPlayMode(MusicPlayMode.DEFAULT);
        // Index 2 of the newest-first list is 江南, the oldest track.
        BgMusicCore.INSTANCE.playMusic(list.get(2));
        BgMusicCore.INSTANCE.saveMusic(track(4, names[3], "/m/4.mp3")); // a song downloaded meanwhile
        TestBackend.await(() -> count(MusicAddToLocalSuccessEvent.class) == 4);
        // Reloaded so the core's list holds the new track: 小幸運, 演員, Love Story, 江南.
        assertEquals(4, reload().size());
        assertEquals("小幸運", BgMusicCore.INSTANCE.playNextMusic().musicName); // after 江南, the last
    }

    @Test
    public void nextInRepeatModeWithNothingPlayingPlaysNothing() {
        // In CIRCLE mode with nothing playing there is nothing to repeat, so next returns null.
        // The mode goes back to DEFAULT afterwards because the singleton keeps it.
        BgMusicCore.INSTANCE.setMusicPlayMode(MusicPlayMode.CIRCLE);
        assertNull(BgMusicCore.INSTANCE.playNextMusic());
        BgMusicCore.INSTANCE.setMusicPlayMode(MusicPlayMode.DEFAULT);
    }

    @Test
    public void stoppingATrackPlaysNoNext() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[32000]); // two seconds at 128 kbit/s
        }
        UserInfoManager.getInstance().setUser(new User(4343));
        // A real file on disk, unlike the "/m/" paths of the other tests.
        VoiceRoomBgMusicInfo song = track(9, "歌", file.getAbsolutePath());
        BgMusicCore.INSTANCE.saveMusic(song);
        TestBackend.await(() -> count(MusicAddToLocalSuccessEvent.class) == 1);
        assertEquals(1, reload().size());
        // Joins the channel under the current user's uid, 4343, before playback starts.
        AgoraChannelCore.INSTANCE.joinChannel("", "music-room", "", 4343L);
        BgMusicCore.INSTANCE.playMusic(song);
        // Runs the work playMusic posted to the main looper, which starts the channel's audio
        // mixing.
        ShadowLooper.idleMainLooper();
        assertTrue(AgoraChannelCore.INSTANCE.isStartAudioMixing());

        BgMusicCore.INSTANCE.stopPlayMusic();
        // Gives the posted stop work 100 ms of looper time. Afterwards nothing is playing and
        // mixing is off, so no next track started in its place.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNull(BgMusicCore.INSTANCE.getCurrentPlayingMusicInfo());
        assertTrue(!AgoraChannelCore.INSTANCE.isStartAudioMixing());
        // Leaves the channel so the singleton channel core is not left joined for later tests.
        AgoraChannelCore.INSTANCE.leaveChannel();
    }
}

package com.almefen.pipiyuewan.core.room.db;

import static org.junit.Assert.assertEquals;

import android.arch.persistence.room.Room;

import com.almefen.pipiyuewan.core.room.db.dao.LocalMusicDao;
import com.almefen.pipiyuewan.core.room.db.entity.LocalMusicDbInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The local music table: tracks are stored per owner, listed newest download first, replaced and deleted. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicDataBaseTest {

    private LocalMusicDataBase dataBase;
    private LocalMusicDao dao;

    @Before
    public void open() {
        dataBase = Room.databaseBuilder(RuntimeEnvironment.getApplication(), LocalMusicDataBase.class,
                "local_music_database").allowMainThreadQueries().build();
        dao = dataBase.getLocalMusicDao();
    }

    @After
    public void close() {
        dataBase.close();
    }

    private static LocalMusicDbInfo track(long owner, long musicId, String name, long downloadTime) {
        LocalMusicDbInfo info = new LocalMusicDbInfo();
        info.ownerUid = owner;
        info.musicId = musicId;
        info.musicName = name;
        info.musicFilePath = "/music/" + name + ".mp3";
        info.musicDownloadTime = downloadTime;
        return info;
    }

    @Test
    public void storeListAndDeleteTracksOfOneOwner() {
        dao.insertMusic(track(1, 10, "first", 100));
        dao.insertMusic(track(1, 11, "second", 200));
        dao.insertMusic(track(2, 10, "other's", 300));
        // saving a track again replaces its row
        dao.insertMusic(track(1, 10, "first again", 150));

        List<LocalMusicDbInfo> mine = dao.getAllLocalMusic(1);
        assertEquals(2, mine.size());
        assertEquals("second", mine.get(0).musicName);
        assertEquals("first again", mine.get(1).musicName);
        assertEquals("/music/first again.mp3", mine.get(1).musicFilePath);

        dao.deleteMusic(track(1, 10, "", 0));
        assertEquals(1, dao.getAllLocalMusic(1).size());
        assertEquals(11, dao.getAllLocalMusic(1).get(0).musicId);
        assertEquals("the other owner's copy stays", 1, dao.getAllLocalMusic(2).size());
    }
}

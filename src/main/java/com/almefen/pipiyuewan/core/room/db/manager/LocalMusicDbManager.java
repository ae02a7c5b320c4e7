/*
 * Converts between the player's VoiceRoomBgMusicInfo and the table row LocalMusicDbInfo on the way
 * into and out of LocalMusicDao, which does the SQL. Writes take their owner from UserInfoManager
 * at call time, while reads take the owner as an argument. Listing the uid that was logged in when
 * the tracks were saved gives those tracks back.
 */
package com.almefen.pipiyuewan.core.room.db.manager;

import com.almefen.pipiyuewan.app.UserInfoManager;
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomBgMusicInfo;
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomBgMusicState;
import com.almefen.pipiyuewan.core.room.db.LocalMusicDataBase;
import com.almefen.pipiyuewan.core.room.db.dao.LocalMusicDao;
import com.almefen.pipiyuewan.core.room.db.entity.LocalMusicDbInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps background-music tracks in the local music database: a track is saved and deleted for the
 * logged-in user, and one owner's tracks are listed back as tracks ready to play from their file.
 * Called off the main thread.
 */
public class LocalMusicDbManager {

    private final LocalMusicDao localMusicDao;

    public LocalMusicDbManager(LocalMusicDataBase dataBase) {
        localMusicDao = dataBase.getLocalMusicDao();
    }

    /**
     * If this user already has a saved track with the same musicId, the old row is replaced.
     */
    public void saveMusic(VoiceRoomBgMusicInfo musicInfo) {
        localMusicDao.insertMusic(toDbInfo(musicInfo));
    }

    /**
     * Only the owner and musicId select the row; the other copied fields play no part in the
     * delete.
     */
    public void deleteMusic(VoiceRoomBgMusicInfo musicInfo) {
        localMusicDao.deleteMusic(toDbInfo(musicInfo));
    }

    public List<VoiceRoomBgMusicInfo> getAllLocalMusic(long ownerUid) {
        List<LocalMusicDbInfo> rows = localMusicDao.getAllLocalMusic(ownerUid);
        List<VoiceRoomBgMusicInfo> result = new ArrayList<>(rows.size());
        for (LocalMusicDbInfo row : rows) {
            // Every row comes back in the ready-to-play state with an empty string as the ninth
            // argument, whatever state the track had when it was saved. The list is empty, not
            // null, when the owner has no tracks.
            result.add(new VoiceRoomBgMusicInfo(row.musicId, row.musicName, row.musicSize,
                    row.musicAuthorName, row.musicUploaderName, row.musicCreateTime,
                    row.musicDownloadTime, row.musicFilePath, "",
                    VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY));
        }
        return result;
    }

    private static LocalMusicDbInfo toDbInfo(VoiceRoomBgMusicInfo musicInfo) {
        LocalMusicDbInfo dbInfo = new LocalMusicDbInfo();
        // Read on every call, so the row belongs to whoever is logged in when the save or delete
        // runs.
        dbInfo.ownerUid = UserInfoManager.getInstance().getLoginUserId();
        dbInfo.musicId = musicInfo.musicId;
        dbInfo.musicName = musicInfo.musicName;
        dbInfo.musicSize = musicInfo.musicSize;
        dbInfo.musicAuthorName = musicInfo.musicAuthorName;
        dbInfo.musicUploaderName = musicInfo.musicUploaderName;
        dbInfo.musicCreateTime = musicInfo.musicCreateTime;
        dbInfo.musicDownloadTime = musicInfo.musicDownloadTime;
        dbInfo.musicFilePath = musicInfo.musicFilePath;
        return dbInfo;
    }
}

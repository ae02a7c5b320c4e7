package com.almefen.pipiyuewan.core.room.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.almefen.pipiyuewan.core.room.db.entity.LocalMusicDbInfo;

import java.util.List;

/**
 * Reads and writes the local music table: saving a track again replaces its row, deleting goes by
 * owner and track id, and listing gives one owner's tracks, the latest download first.
 */
@Dao
public interface LocalMusicDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMusic(LocalMusicDbInfo musicDbInfo);

    @Delete
    void deleteMusic(LocalMusicDbInfo musicDbInfo);

    @Query("SELECT * FROM voice_room_local_music WHERE ownerUid = :ownerUid ORDER BY musicDownloadTime DESC")
    List<LocalMusicDbInfo> getAllLocalMusic(long ownerUid);
}

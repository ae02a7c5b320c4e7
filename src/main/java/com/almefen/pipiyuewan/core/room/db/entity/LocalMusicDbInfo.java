package com.almefen.pipiyuewan.core.room.db.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;

/**
 * One row of the local music table: a downloaded or scanned background-music track kept for one
 * user (ownerUid), keyed by owner and track id.
 */
@Entity(tableName = "voice_room_local_music", primaryKeys = {"ownerUid", "musicId"},
        indices = {@Index("musicId")})
public class LocalMusicDbInfo {
    public long ownerUid;
    public long musicId;
    public String musicName;
    public String musicSize;
    public String musicAuthorName;
    public String musicUploaderName;
    public long musicCreateTime;
    public long musicDownloadTime;
    public String musicFilePath;
}

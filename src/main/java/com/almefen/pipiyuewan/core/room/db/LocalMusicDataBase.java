/*
 * Declares a Room database, schema version 1, with one entity table for locally stored music. It
 * exposes that table through a single DAO accessor.
 */
package com.almefen.pipiyuewan.core.room.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.almefen.pipiyuewan.core.room.db.dao.LocalMusicDao;
import com.almefen.pipiyuewan.core.room.db.entity.LocalMusicDbInfo;

/**
 * @描述 本地音乐数据库
 */

@Database(entities = {LocalMusicDbInfo.class}, version = 1, exportSchema = true)
public abstract class LocalMusicDataBase extends RoomDatabase {
    // LocalMusicDataBase_Impl supplies this and creates the DAO once per database instance.
    public abstract LocalMusicDao getLocalMusicDao();
}

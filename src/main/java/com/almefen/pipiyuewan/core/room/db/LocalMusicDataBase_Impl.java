/*
 * Implements LocalMusicDataBase on the Room runtime. createOpenHelper builds the open helper. Its
 * delegate creates the music table, its index and the Room master table on first open. On later
 * opens it checks the stored schema against the expected one. onOpen records the database and
 * starts invalidation tracking before user callbacks run. clearAllTables empties the table inside
 * a transaction, then checkpoints and compacts the file. getLocalMusicDao hands out one lazily
 * created DAO shared by all callers.
 */
package com.almefen.pipiyuewan.core.room.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.almefen.pipiyuewan.core.room.db.dao.LocalMusicDao;
import com.almefen.pipiyuewan.core.room.db.dao.LocalMusicDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class LocalMusicDataBase_Impl extends LocalMusicDataBase {
    /**
     * volatile lets the unsynchronized first check in getLocalMusicDao see a fully built DAO
     * written by another thread.
     */
    private volatile LocalMusicDao _localMusicDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 passed here must equal the @Database version. The two hash strings at the end are
        // compared with the stored identity to tell whether the schema on disk still matches.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The primary key is the pair (ownerUid, musicId). The same musicId can be stored
                // once per owner, and a second insert of the same pair hits the key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `voice_room_local_music` (`ownerUid` INTEGER NOT NULL, `musicId` INTEGER NOT NULL, `musicName` TEXT, `musicSize` TEXT, `musicAuthorName` TEXT, `musicUploaderName` TEXT, `musicCreateTime` INTEGER NOT NULL, `musicDownloadTime` INTEGER NOT NULL, `musicFilePath` TEXT, PRIMARY KEY(`ownerUid`, `musicId`))");
                // The key starts with ownerUid, so this separate index serves queries that filter
                // on musicId alone.
                _db.execSQL("CREATE  INDEX `index_voice_room_local_music_musicId` ON `voice_room_local_music` (`musicId`)");
                // The master table keeps the schema identity hash in a single row with id 42. Room
                // reads it on open to detect a schema that changed without a version bump.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"82592b9b6c9c3abc005ec86469c98f1d\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only the music table. Room calls this when a destructive migration
                // rebuilds the schema.
                _db.execSQL("DROP TABLE IF EXISTS `voice_room_local_music`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks can be null when no callbacks were added on the builder, so the loop
                // is skipped then.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database and the invalidation tracker are set up before user callbacks run.
                // Queries made inside onOpen callbacks then go through a ready database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // The expected layout sets a primary-key position on ownerUid (1) and musicId (2),
                // and position 0 on every other column. NOT NULL is set only for the INTEGER
                // columns, which map to Java primitives.
                final HashMap<String, TableInfo.Column> _columnsVoiceRoomLocalMusic = new HashMap<String, TableInfo.Column>(9);
                _columnsVoiceRoomLocalMusic.put("ownerUid", new TableInfo.Column("ownerUid", "INTEGER", true, 1));
                _columnsVoiceRoomLocalMusic.put("musicId", new TableInfo.Column("musicId", "INTEGER", true, 2));
                _columnsVoiceRoomLocalMusic.put("musicName", new TableInfo.Column("musicName", "TEXT", false, 0));
                _columnsVoiceRoomLocalMusic.put("musicSize", new TableInfo.Column("musicSize", "TEXT", false, 0));
                _columnsVoiceRoomLocalMusic.put("musicAuthorName", new TableInfo.Column("musicAuthorName", "TEXT", false, 0));
                _columnsVoiceRoomLocalMusic.put("musicUploaderName", new TableInfo.Column("musicUploaderName", "TEXT", false, 0));
                _columnsVoiceRoomLocalMusic.put("musicCreateTime", new TableInfo.Column("musicCreateTime", "INTEGER", true, 0));
                _columnsVoiceRoomLocalMusic.put("musicDownloadTime", new TableInfo.Column("musicDownloadTime", "INTEGER", true, 0));
                _columnsVoiceRoomLocalMusic.put("musicFilePath", new TableInfo.Column("musicFilePath", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVoiceRoomLocalMusic = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVoiceRoomLocalMusic = new HashSet<TableInfo.Index>(1);
                _indicesVoiceRoomLocalMusic.add(new TableInfo.Index("index_voice_room_local_music_musicId", false, Arrays.asList("musicId")));
                final TableInfo _infoVoiceRoomLocalMusic = new TableInfo("voice_room_local_music", _columnsVoiceRoomLocalMusic, _foreignKeysVoiceRoomLocalMusic, _indicesVoiceRoomLocalMusic);
                final TableInfo _existingVoiceRoomLocalMusic = TableInfo.read(_db, "voice_room_local_music");
                // Any difference in columns, types, nullability, key order, foreign keys or
                // indices throws here, so a migration that leaves the table in a different shape
                // stops the open.
                if (!_infoVoiceRoomLocalMusic.equals(_existingVoiceRoomLocalMusic)) {
                    throw new IllegalStateException("Migration didn't properly handle voice_room_local_music(com.almefen.pipiyuewan.core.room.db.entity.LocalMusicDbInfo).\n"
                            + " Expected:\n" + _infoVoiceRoomLocalMusic + "\n"
                            + " Found:\n" + _existingVoiceRoomLocalMusic);
                }
            }
        }, "82592b9b6c9c3abc005ec86469c98f1d", "058f76f106f45bda158d4ab32e071359");
        // The file name comes from the builder's configuration. An in-memory database passes a
        // null name through.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openHelper)
                .build();
        // The factory in the configuration creates the actual SQLite helper, so a builder-supplied
        // factory replaces the default one here.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only voice_room_local_music is tracked, so observers are told about writes to that table
        // alone.
        return new InvalidationTracker(this, "voice_room_local_music");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because the delete and VACUUM below can block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Running the delete inside a transaction means a failure rolls it back.
            // endTransaction in finally runs in every case.
            _db.execSQL("DELETE FROM `voice_room_local_music`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The FULL checkpoint copies write-ahead-log pages into the main file before
            // compaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside an open transaction, so compaction is skipped when an
            // outer transaction is still active.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public LocalMusicDao getLocalMusicDao() {
        // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
        // null check inside the lock stops two threads from each creating one.
        if (_localMusicDao != null) {
            return _localMusicDao;
        } else {
            synchronized (this) {
                if (_localMusicDao == null) {
                    _localMusicDao = new LocalMusicDao_Impl(this);
                }
                return _localMusicDao;
            }
        }
    }
}

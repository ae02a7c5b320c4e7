/*
 * Runs the three local music table operations against one RoomDatabase. Two adapters turn a
 * LocalMusicDbInfo into the bound parameters of an insert-or-replace and of a key-only delete, and
 * each of these runs inside its own transaction. The list query binds the owner id on a pooled
 * statement and copies each cursor row back into a new LocalMusicDbInfo. The adapters are built
 * once in the constructor and reused for every call, so the table and column names here must match
 * the entity's fields and primary key.
 */
package com.almefen.pipiyuewan.core.room.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.almefen.pipiyuewan.core.room.db.entity.LocalMusicDbInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The LocalMusicDao of the local music database, as Room generates it: statements with bound
 * parameters over the voice_room_local_music table.
 */
@SuppressWarnings("unchecked")
public class LocalMusicDao_Impl implements LocalMusicDao {
    /**
     * Used by both adapters and by every method; all transactions and queries go through it.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfLocalMusicDbInfo;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLocalMusicDbInfo;

    public LocalMusicDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLocalMusicDbInfo = new EntityInsertionAdapter<LocalMusicDbInfo>(__db) {
            @Override
            public String createQuery() {
                // Parameters 1 to 9 follow this column list, and bind must use the same order. OR
                // REPLACE makes a second save of the same owner and track id overwrite the row:
                // track 42 saved twice for owner 7 leaves one row holding the later values.
                return "INSERT OR REPLACE INTO `voice_room_local_music`(`ownerUid`,`musicId`,`musicName`,`musicSize`,`musicAuthorName`,`musicUploaderName`,`musicCreateTime`,`musicDownloadTime`,`musicFilePath`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LocalMusicDbInfo value) {
                stmt.bindLong(1, value.ownerUid);
                stmt.bindLong(2, value.musicId);
                // Nullable strings are bound as SQL NULL because binding a null string throws. The
                // long fields are primitives and are always bound as they are.
                if (value.musicName == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.musicName);
                }
                if (value.musicSize == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.musicSize);
                }
                if (value.musicAuthorName == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.musicAuthorName);
                }
                if (value.musicUploaderName == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.musicUploaderName);
                }
                stmt.bindLong(7, value.musicCreateTime);
                stmt.bindLong(8, value.musicDownloadTime);
                if (value.musicFilePath == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.musicFilePath);
                }
            }
        };
        this.__deletionAdapterOfLocalMusicDbInfo = new EntityDeletionOrUpdateAdapter<LocalMusicDbInfo>(__db) {
            @Override
            public String createQuery() {
                // Matches on the primary key only, so the other fields of the passed object don't
                // matter. A key with no row deletes nothing.
                return "DELETE FROM `voice_room_local_music` WHERE `ownerUid` = ? AND `musicId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LocalMusicDbInfo value) {
                stmt.bindLong(1, value.ownerUid);
                stmt.bindLong(2, value.musicId);
            }
        };
    }

    @Override
    public void insertMusic(LocalMusicDbInfo musicDbInfo) {
        // endTransaction in the finally block commits only if setTransactionSuccessful was
        // reached. If the insert throws, the write is rolled back and the exception propagates to
        // the caller.
        __db.beginTransaction();
        try {
            __insertionAdapterOfLocalMusicDbInfo.insert(musicDbInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteMusic(LocalMusicDbInfo musicDbInfo) {
        __db.beginTransaction();
        try {
            // handle returns the number of rows deleted. It is discarded here, so the caller can't
            // tell a miss from a real delete.
            __deletionAdapterOfLocalMusicDbInfo.handle(musicDbInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<LocalMusicDbInfo> getAllLocalMusic(long ownerUid) {
        final String _sql = "SELECT * FROM voice_room_local_music WHERE ownerUid = ? ORDER BY musicDownloadTime DESC";
        // Takes a statement from Room's pool, sized for one argument. It must be released in the
        // finally block below, or it does not go back to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, ownerUid);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Columns are looked up by name, so the column order of SELECT * doesn't matter. A
            // missing column throws IllegalArgumentException.
            final int _cursorIndexOfOwnerUid = _cursor.getColumnIndexOrThrow("ownerUid");
            final int _cursorIndexOfMusicId = _cursor.getColumnIndexOrThrow("musicId");
            final int _cursorIndexOfMusicName = _cursor.getColumnIndexOrThrow("musicName");
            final int _cursorIndexOfMusicSize = _cursor.getColumnIndexOrThrow("musicSize");
            final int _cursorIndexOfMusicAuthorName = _cursor.getColumnIndexOrThrow("musicAuthorName");
            final int _cursorIndexOfMusicUploaderName = _cursor.getColumnIndexOrThrow("musicUploaderName");
            final int _cursorIndexOfMusicCreateTime = _cursor.getColumnIndexOrThrow("musicCreateTime");
            final int _cursorIndexOfMusicDownloadTime = _cursor.getColumnIndexOrThrow("musicDownloadTime");
            final int _cursorIndexOfMusicFilePath = _cursor.getColumnIndexOrThrow("musicFilePath");
            // No matching rows gives an empty list, never null. Items keep the query's
            // newest-download-first order.
            final List<LocalMusicDbInfo> _result = new ArrayList<LocalMusicDbInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LocalMusicDbInfo _item = new LocalMusicDbInfo();
                _item.ownerUid = _cursor.getLong(_cursorIndexOfOwnerUid);
                _item.musicId = _cursor.getLong(_cursorIndexOfMusicId);
                _item.musicName = _cursor.getString(_cursorIndexOfMusicName);
                _item.musicSize = _cursor.getString(_cursorIndexOfMusicSize);
                _item.musicAuthorName = _cursor.getString(_cursorIndexOfMusicAuthorName);
                _item.musicUploaderName = _cursor.getString(_cursorIndexOfMusicUploaderName);
                _item.musicCreateTime = _cursor.getLong(_cursorIndexOfMusicCreateTime);
                _item.musicDownloadTime = _cursor.getLong(_cursorIndexOfMusicDownloadTime);
                _item.musicFilePath = _cursor.getString(_cursorIndexOfMusicFilePath);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both are freed even if reading a row throws, because they run in the finally block.
            _cursor.close();
            _statement.release();
        }
    }
}

package com.example.unitv.data;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.example.unitv.model.LiveStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO that maps LiveStream objects to the LiveStream table, one column per field.
 */
public final class LiveStreamDao_Impl implements LiveStreamDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LiveStream> __insertionAdapterOfLiveStream;

  public LiveStreamDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLiveStream = new EntityInsertionAdapter<LiveStream>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint conflict throws. Inside insertAll's transaction, that means
        // none of the batch is kept.
        return "INSERT OR ABORT INTO `LiveStream` (`num`,`name`,`streamType`,`streamId`,`streamIcon`,`epgChannelId`,`added`,`categoryId`,`customSid`,`tvArchive`,`directSource`,`tvArchiveDuration`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final LiveStream value) {
        // Placeholders are 1-based and must follow the column order in the INSERT above.
        // Reordering either side shifts values into the wrong columns.
        stmt.bindLong(1, value.getNum());
        // Nullable strings are bound as SQL NULL explicitly, because bindString does not accept
        // null.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getStreamType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStreamType());
        }
        // Primitive int fields need no null check and are bound as long.
        stmt.bindLong(4, value.getStreamId());
        if (value.getStreamIcon() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStreamIcon());
        }
        if (value.getEpgChannelId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEpgChannelId());
        }
        if (value.getAdded() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAdded());
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCategoryId());
        }
        if (value.getCustomSid() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCustomSid());
        }
        stmt.bindLong(10, value.getTvArchive());
        if (value.getDirectSource() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDirectSource());
        }
        stmt.bindLong(12, value.getTvArchiveDuration());
      }
    };
  }

  @Override
  public void insertAll(final List<LiveStream> canais) {
    // This Room check runs before the blocking call, and the same check precedes the query in
    // getAll.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An empty list inserts nothing, and the empty transaction still commits.
      __insertionAdapterOfLiveStream.insert(canais);
      __db.setTransactionSuccessful();
    } finally {
      // If setTransactionSuccessful was not reached, for example after an abort, ending the
      // transaction rolls it back.
      __db.endTransaction();
    }
  }

  @Override
  public List<LiveStream> getAll() {
    final String _sql = "SELECT * FROM livestream";
    // The query has zero bind arguments. The pooled statement must be released after use.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, so the column order from SELECT * does not
      // matter. A missing column throws here.
      final int _cursorIndexOfNum = CursorUtil.getColumnIndexOrThrow(_cursor, "num");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStreamType = CursorUtil.getColumnIndexOrThrow(_cursor, "streamType");
      final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
      final int _cursorIndexOfStreamIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "streamIcon");
      final int _cursorIndexOfEpgChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "epgChannelId");
      final int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfCustomSid = CursorUtil.getColumnIndexOrThrow(_cursor, "customSid");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchive");
      final int _cursorIndexOfDirectSource = CursorUtil.getColumnIndexOrThrow(_cursor, "directSource");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      // The list is presized to the row count. An empty table returns an empty list, never null.
      final List<LiveStream> _result = new ArrayList<LiveStream>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LiveStream _item;
        _item = new LiveStream();
        final int _tmpNum;
        // Int columns are read without an isNull check, because the primitive fields cannot hold
        // null.
        _tmpNum = _cursor.getInt(_cursorIndexOfNum);
        _item.setNum(_tmpNum);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpStreamType;
        if (_cursor.isNull(_cursorIndexOfStreamType)) {
          _tmpStreamType = null;
        } else {
          _tmpStreamType = _cursor.getString(_cursorIndexOfStreamType);
        }
        _item.setStreamType(_tmpStreamType);
        final int _tmpStreamId;
        _tmpStreamId = _cursor.getInt(_cursorIndexOfStreamId);
        _item.setStreamId(_tmpStreamId);
        final String _tmpStreamIcon;
        if (_cursor.isNull(_cursorIndexOfStreamIcon)) {
          _tmpStreamIcon = null;
        } else {
          _tmpStreamIcon = _cursor.getString(_cursorIndexOfStreamIcon);
        }
        _item.setStreamIcon(_tmpStreamIcon);
        final String _tmpEpgChannelId;
        if (_cursor.isNull(_cursorIndexOfEpgChannelId)) {
          _tmpEpgChannelId = null;
        } else {
          _tmpEpgChannelId = _cursor.getString(_cursorIndexOfEpgChannelId);
        }
        _item.setEpgChannelId(_tmpEpgChannelId);
        final String _tmpAdded;
        if (_cursor.isNull(_cursorIndexOfAdded)) {
          _tmpAdded = null;
        } else {
          _tmpAdded = _cursor.getString(_cursorIndexOfAdded);
        }
        _item.setAdded(_tmpAdded);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        final String _tmpCustomSid;
        if (_cursor.isNull(_cursorIndexOfCustomSid)) {
          _tmpCustomSid = null;
        } else {
          _tmpCustomSid = _cursor.getString(_cursorIndexOfCustomSid);
        }
        _item.setCustomSid(_tmpCustomSid);
        final int _tmpTvArchive;
        _tmpTvArchive = _cursor.getInt(_cursorIndexOfTvArchive);
        _item.setTvArchive(_tmpTvArchive);
        final String _tmpDirectSource;
        if (_cursor.isNull(_cursorIndexOfDirectSource)) {
          _tmpDirectSource = null;
        } else {
          _tmpDirectSource = _cursor.getString(_cursorIndexOfDirectSource);
        }
        _item.setDirectSource(_tmpDirectSource);
        final int _tmpTvArchiveDuration;
        _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
        _item.setTvArchiveDuration(_tmpTvArchiveDuration);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to the pool even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, because every field is a String or an int.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

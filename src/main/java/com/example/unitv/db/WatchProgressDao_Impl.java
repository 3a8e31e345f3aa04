package com.example.unitv.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.example.unitv.model.WatchProgress;

import java.util.Collections;
import java.util.List;

/**
 * Room-style DAO. Each write opens and commits its own transaction. Each UPDATE/DELETE statement
 * is compiled once and reused through acquire/release.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WatchProgressDao_Impl implements WatchProgressDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WatchProgress> __insertionAdapterOfWatchProgress;

  private final SharedSQLiteStatement __preparedStmtOfDeleteWatchProgress;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePosition;

  private final SharedSQLiteStatement __preparedStmtOfMarkAsCompleted;

  public WatchProgressDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWatchProgress = new EntityInsertionAdapter<WatchProgress>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE makes an insert that hits an existing key drop the old row and write this
        // one, so a duplicate never fails. Bind indexes 1 to 5 below must follow this column
        // order.
        return "INSERT OR REPLACE INTO `WatchProgress` (`streamId`,`lastWatchedPosition`,`totalDuration`,`lastWatchedTime`,`isCompleted`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WatchProgress entity) {
        statement.bindLong(1, entity.getStreamId());
        statement.bindLong(2, entity.getLastWatchedPosition());
        statement.bindLong(3, entity.getTotalDuration());
        statement.bindLong(4, entity.getLastWatchedTime());
        // Booleans are stored as 0/1. The read side treats any nonzero value as completed.
        final int _tmp = entity.isCompleted() ? 1 : 0;
        statement.bindLong(5, _tmp);
      }
    };
    this.__preparedStmtOfDeleteWatchProgress = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM WatchProgress WHERE streamId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM WatchProgress";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePosition = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The placeholder order is position, timestamp, streamId, and the binds in updatePosition
        // must match it.
        final String _query = "UPDATE WatchProgress SET lastWatchedPosition = ?, lastWatchedTime = ? WHERE streamId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAsCompleted = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE WatchProgress SET isCompleted = ? WHERE streamId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertOrUpdate(final WatchProgress watchProgress) {
    // This blocking call must not run inside a suspending Room transaction. Room throws if it
    // does.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWatchProgress.insert(watchProgress);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteWatchProgress(final int streamId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWatchProgress.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, streamId);
    __db.beginTransaction();
    try {
      // A streamId with no row deletes nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the shared statement even when execution throws, so later
      // calls can reuse it.
      __preparedStmtOfDeleteWatchProgress.release(_stmt);
    }
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public void updatePosition(final int streamId, final long position, final long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePosition.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, position);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, streamId);
    __db.beginTransaction();
    try {
      // If no row exists for streamId, this changes zero rows and creates nothing. Call
      // insertOrUpdate first to start tracking a stream.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePosition.release(_stmt);
    }
  }

  @Override
  public void markAsCompleted(final int streamId, final boolean completed) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsCompleted.acquire();
    int _argIndex = 1;
    final int _tmp = completed ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, streamId);
    __db.beginTransaction();
    try {
      // Like updatePosition, this is a no-op when the stream has no row.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAsCompleted.release(_stmt);
    }
  }

  @Override
  public WatchProgress getWatchProgress(final int streamId) {
    // Returns at most one row. The method yields null when the stream has none.
    final String _sql = "SELECT * FROM WatchProgress WHERE streamId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, streamId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // SELECT * follows the live table schema, so a renamed or dropped column throws here instead
      // of reading the wrong data.
      final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
      final int _cursorIndexOfLastWatchedPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedPosition");
      final int _cursorIndexOfTotalDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDuration");
      final int _cursorIndexOfLastWatchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedTime");
      final int _cursorIndexOfIsCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isCompleted");
      final WatchProgress _result;
      if (_cursor.moveToFirst()) {
        _result = new WatchProgress();
        _result.setStreamId(_cursor.getInt(_cursorIndexOfStreamId));
        _result.setLastWatchedPosition(_cursor.getLong(_cursorIndexOfLastWatchedPosition));
        _result.setTotalDuration(_cursor.getLong(_cursorIndexOfTotalDuration));
        _result.setLastWatchedTime(_cursor.getLong(_cursorIndexOfLastWatchedTime));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCompleted);
        _result.setCompleted(_tmp != 0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are freed on every path, including a throw while reading.
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed because every field binds as an integer.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

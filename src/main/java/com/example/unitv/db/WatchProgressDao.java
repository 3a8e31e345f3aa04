/*
 * Room access to playback progress, with rows found by streamId: insertOrUpdate writes the whole
 * row, while updatePosition and markAsCompleted change single columns of an existing row.
 */
package com.example.unitv.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.example.unitv.model.WatchProgress;

/**
 * Progresso de filmes e episódios.
 */
@Dao
public interface WatchProgressDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdate(WatchProgress watchProgress);

    @Query("DELETE FROM WatchProgress WHERE streamId = :streamId")
    void deleteWatchProgress(int streamId);

    @Query("DELETE FROM WatchProgress")
    void clearAll();

    /**
     * An UPDATE for a streamId with no row changes nothing and raises no error, so a first save
     * must go through insertOrUpdate.
     */
    @Query("UPDATE WatchProgress SET lastWatchedPosition = :position, lastWatchedTime = :timestamp WHERE streamId = :streamId")
    void updatePosition(int streamId, long position, long timestamp);

    @Query("UPDATE WatchProgress SET isCompleted = :completed WHERE streamId = :streamId")
    void markAsCompleted(int streamId, boolean completed);

    @Query("SELECT * FROM WatchProgress WHERE streamId = :streamId LIMIT 1")
    WatchProgress getWatchProgress(int streamId);
}

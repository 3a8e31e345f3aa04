/*
 * Room access to competitions; REPLACE overwrites a row with the same id, refreshing its
 * updatedAt, so deleteOldCompetitions drops rows no later insert touched.
 */
package com.example.unitv.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.example.unitv.model.FootballCompetition;

import java.util.List;

@Dao
public interface FootballCompetitionDao {
    @Query("DELETE FROM FootballCompetition")
    void clear();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<FootballCompetition> competitions);

    @Query("SELECT * FROM FootballCompetition")
    List<FootballCompetition> getAllCompetitions();

    /**
     * before is in epoch milliseconds, like updatedAt; returns the count removed.
     */
    @Query("DELETE FROM FootballCompetition WHERE updatedAt < :before")
    int deleteOldCompetitions(long before);
}

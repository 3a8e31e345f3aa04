/*
 * Prunes games in two ways: by updatedAt, dropping rows no sync refreshed, or by startTime,
 * dropping games that began before a cutoff.
 */
package com.example.unitv.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.example.unitv.model.FootballGame;

import java.util.List;

@Dao
public interface FootballGameDao {
    @Query("DELETE FROM FootballGame")
    void clear();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<FootballGame> games);

    @Query("SELECT * FROM FootballGame")
    List<FootballGame> getAllGames();

    @Query("DELETE FROM FootballGame WHERE updatedAt < :before")
    int deleteOldGames(long before);

    // startTime é ISO-8601 com fuso; strftime o converte para segundos
    @Query("DELETE FROM FootballGame WHERE strftime('%s', startTime) * 1000 < :before")
    int deleteOldGamesByDate(long before);
}

/*
 * Room access to series; every read except the id lookup and the name search hides series in adult
 * categories, using the same filter as the other stream DAOs.
 */
package com.example.unitv.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.example.unitv.model.Series;

import java.util.List;

@Dao
public interface SeriesDao {
    String NON_ADULT = "categoryId NOT IN (SELECT categoryId FROM Category WHERE isAdult = 1)";

    @Insert
    void insertAll(List<Series> series);

    @Query("DELETE FROM Series")
    void deleteAll();

    /**
     * The CAST makes lastModified compare as a number, so '900' sorts below '1000'; non-numeric
     * text casts to 0.
     */
    @Query("SELECT * FROM Series WHERE " + NON_ADULT + " ORDER BY CAST(lastModified AS INTEGER) DESC LIMIT :limit")
    List<Series> getRecentSeriesNonAdult(int limit);

    @Query("SELECT * FROM Series WHERE " + NON_ADULT)
    List<Series> getAllNonAdult();

    /** The same seed (1 to 2147483646) gives the same shuffled order, so its pages never repeat a title. */
    @Query("SELECT * FROM Series WHERE " + NON_ADULT + " ORDER BY (seriesId * seriesId % 2147483647) * :seed % 2147483647 LIMIT :limit OFFSET :offset")
    List<Series> getRandomSeriesNonAdult(int limit, int offset, long seed);

    @Query("SELECT * FROM Series WHERE seriesId = :seriesId LIMIT 1")
    Series getBySeriesId(int seriesId);

    @Query("SELECT * FROM Series WHERE name LIKE :likePattern")
    List<Series> searchByName(String likePattern);
}

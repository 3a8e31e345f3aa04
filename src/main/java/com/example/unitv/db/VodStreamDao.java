/*
 * Room access to movies; NON_ADULT and KIDS are SQL fragments pasted into the queries, so
 * getKidsMovies returns only titles that pass both.
 */
package com.example.unitv.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.example.unitv.model.VodStream;

import java.util.List;

@Dao
public interface VodStreamDao {
    String NON_ADULT = "categoryId NOT IN (SELECT categoryId FROM Category WHERE isAdult = 1)";
    /**
     * A movie counts as kids when its category name or its own title contains one of three words;
     * SQLite LIKE ignores ASCII case, so 'Kids' and 'KIDS' both match.
     */
    String KIDS = "(categoryId IN (SELECT categoryId FROM Category WHERE categoryName LIKE '%infantil%'"
            + " OR categoryName LIKE '%kids%' OR categoryName LIKE '%desenho%')"
            + " OR name LIKE '%infantil%' OR name LIKE '%kids%' OR name LIKE '%desenho%')";

    @Insert
    void insertAll(List<VodStream> vods);

    @Query("DELETE FROM VodStream")
    void deleteAll();

    /**
     * The cast orders added numerically, so '1700000000' ranks above '999999999', which plain text
     * order would reverse.
     */
    @Query("SELECT * FROM VodStream WHERE " + NON_ADULT + " ORDER BY CAST(added AS INTEGER) DESC LIMIT :limit")
    List<VodStream> getRecentMoviesNonAdult(int limit);

    @Query("SELECT * FROM VodStream WHERE " + KIDS + " AND " + NON_ADULT + " ORDER BY CAST(added AS INTEGER) DESC LIMIT :limit")
    List<VodStream> getKidsMovies(int limit);

    /** The same seed (1 to 2147483646) gives the same shuffled order, so its pages never repeat a title. */
    @Query("SELECT * FROM VodStream WHERE " + NON_ADULT + " ORDER BY (streamId * streamId % 2147483647) * :seed % 2147483647 LIMIT :limit OFFSET :offset")
    List<VodStream> getRandomVodsNonAdult(int limit, int offset, long seed);

    @Query("SELECT * FROM VodStream WHERE " + NON_ADULT)
    List<VodStream> getAllNonAdult();

    /**
     * No adult filter, so a hidden movie is still found by id.
     */
    @Query("SELECT * FROM VodStream WHERE streamId = :streamId LIMIT 1")
    VodStream getByStreamId(int streamId);

    @Query("SELECT * FROM VodStream WHERE name LIKE :likePattern")
    List<VodStream> searchByName(String likePattern);
}

/*
 * Room DAO for live channels; the NonAdult reads share one filter and one order. A position from
 * getChannelPositionNonAdult therefore maps onto getPageNonAdult, e.g. position 57 with pages of
 * 20 lies on the page at offset 40.
 */
package com.example.unitv.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.example.unitv.model.LiveStream;

import java.util.List;

/**
 * Canais ao vivo. "NonAdult" passa pelo flag isAdult das categorias; página, contagem e posição
 * usam a mesma ordem (num, streamId).
 */
@Dao
public interface LiveStreamDao {
    /**
     * A stream is hidden when its categoryId equals that of any Category row with isAdult = 1, so
     * categories must be flagged before these reads reflect it.
     */
    String NON_ADULT = "categoryId NOT IN (SELECT categoryId FROM Category WHERE isAdult = 1)";

    @Insert
    void insertAll(List<LiveStream> canais);

    @Query("SELECT * FROM livestream")
    List<LiveStream> getAll();

    @Query("DELETE FROM LiveStream")
    void deleteAll();

    @Query("SELECT EXISTS(SELECT 1 FROM LiveStream)")
    boolean hasStreams();

    @Query("SELECT * FROM LiveStream WHERE " + NON_ADULT + " ORDER BY num, streamId")
    List<LiveStream> getAllStreamsNonAdult();

    /**
     * streamId breaks ties between equal num values, so fixed-size pages never skip or repeat a
     * channel when several share a number.
     */
    @Query("SELECT * FROM LiveStream WHERE " + NON_ADULT + " ORDER BY num, streamId LIMIT :limit OFFSET :offset")
    List<LiveStream> getPageNonAdult(int limit, int offset);

    @Query("SELECT COUNT(*) FROM LiveStream WHERE " + NON_ADULT)
    int getCountNonAdult();

    // Índice (base 0) do canal na ordem acima, ou -1 se ausente ou adulto
    @Query("SELECT CASE WHEN EXISTS(SELECT 1 FROM LiveStream WHERE streamId = :streamId AND " + NON_ADULT + ")"
            + " THEN (SELECT COUNT(*) FROM LiveStream l, LiveStream t WHERE t.streamId = :streamId"
            + " AND l.categoryId NOT IN (SELECT categoryId FROM Category WHERE isAdult = 1)"
            + " AND (l.num < t.num OR (l.num = t.num AND l.streamId < t.streamId)))"
            + " ELSE -1 END")
    int getChannelPositionNonAdult(int streamId);

    /**
     * No adult filter here, so it also returns channels that the NonAdult reads hide.
     */
    @Query("SELECT * FROM LiveStream WHERE streamId = :streamId LIMIT 1")
    LiveStream getByStreamId(int streamId);

    /**
     * The caller supplies the wildcards, e.g. "%news%"; this search is not adult-filtered either.
     */
    @Query("SELECT * FROM LiveStream WHERE name LIKE :likePattern")
    List<LiveStream> searchByName(String likePattern);
}

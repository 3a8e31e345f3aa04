/*
 * Stores guide events and reads them per channel.
 */
package com.example.unitv.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.example.unitv.model.EpgEvent;

import java.util.List;

@Dao
public interface EpgEventDao {
    @Insert
    void insertAll(List<EpgEvent> events);

    @Query("DELETE FROM EpgEvent")
    void deleteAll();

    /**
     * start is text like yyyyMMddHHmmss Z, so this order follows time only for events that share
     * one offset.
     */
    @Query("SELECT * FROM EpgEvent WHERE channel = :channel ORDER BY start")
    List<EpgEvent> getEventsForChannel(String channel);
}

/*
 * Room database over nine entity tables, each reached through its DAO accessor, with Room
 * generating the implementations. Several DAOs join against Category for the adult filter, so
 * these tables must share this one database.
 */
package com.example.unitv.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.example.unitv.data.LiveStreamDao;
import com.example.unitv.model.Category;
import com.example.unitv.model.EpgEvent;
import com.example.unitv.model.FootballCompetition;
import com.example.unitv.model.FootballGame;
import com.example.unitv.model.LiveStream;
import com.example.unitv.model.Reservation;
import com.example.unitv.model.Series;
import com.example.unitv.model.VodStream;
import com.example.unitv.model.WatchProgress;

/**
 * Changing any entity's columns changes the schema Room checks on open, so the version must rise
 * together with a way to carry existing data over.
 */
@Database(entities = {LiveStream.class, VodStream.class, Series.class, Category.class, EpgEvent.class,
        Reservation.class, WatchProgress.class, FootballCompetition.class, FootballGame.class},
        version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract LiveStreamDao liveStreamDao();
    public abstract VodStreamDao vodStreamDao();
    public abstract SeriesDao seriesDao();
    public abstract CategoryDao categoryDao();
    public abstract EpgEventDao epgEventDao();
    public abstract ReservationDao reservationDao();
    public abstract WatchProgressDao watchProgressDao();
    public abstract FootballCompetitionDao footballCompetitionDao();
    public abstract FootballGameDao footballGameDao();
}

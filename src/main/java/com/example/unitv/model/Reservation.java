package com.example.unitv.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * Programa reservado pelo usuário no EPG.
 */
@Entity(tableName = "Reservation")
public class Reservation {
    /**
     * Left at 0 by both constructors, so on insert Room assigns a new id.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String channelId;
    public String channelName;
    public long startTime;
    public long stopTime;
    public String title;
    public String description;
    public String date; // yyyyMMdd
    /**
     * The convenience constructor never sets it, so new reservations start as not expired.
     */
    public boolean isExpired;

    public Reservation() {
    }

    @Ignore
    public Reservation(String channelId, String channelName, long startTime, long stopTime, String title, String description, String date) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.title = title;
        this.description = description;
        this.date = date;
    }
}

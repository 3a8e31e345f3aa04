/*
 * Guide entry stored with public fields; the channel index serves the per-channel read ordered by
 * start.
 */
package com.example.unitv.model;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * Programa do xmltv.php; start/stop no formato "yyyyMMddHHmmss Z".
 */
@Entity(tableName = "EpgEvent", indices = {@Index("channel")})
public class EpgEvent {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String channel;
    public String start;
    public String stop;
    public String title;
    public String desc;

    public EpgEvent() {
    }
}

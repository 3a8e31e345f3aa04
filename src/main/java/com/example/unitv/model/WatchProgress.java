/*
 * Stores the saved playback position of one film or episode as a Room row. The key is a single
 * int, holding either a film's streamId or an episode's id.
 */
package com.example.unitv.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * Posição salva de um filme ou episódio (streamId ou id do episódio).
 */
@Entity(tableName = "WatchProgress")
public class WatchProgress {
    /**
     * One int key is shared by films and episodes, so a film and an episode with equal ids map to
     * the same row.
     */
    @PrimaryKey
    private int streamId;
    private long lastWatchedPosition;
    private long totalDuration;
    private long lastWatchedTime;
    /**
     * Set only through the constructor or setCompleted; it is not derived from the position and
     * duration.
     */
    private boolean isCompleted;

    public WatchProgress() {
    }

    @Ignore
    public WatchProgress(int streamId, long lastWatchedPosition, long totalDuration, long lastWatchedTime, boolean isCompleted) {
        this.streamId = streamId;
        this.lastWatchedPosition = lastWatchedPosition;
        this.totalDuration = totalDuration;
        this.lastWatchedTime = lastWatchedTime;
        this.isCompleted = isCompleted;
    }

    public int getStreamId() { return streamId; }
    public void setStreamId(int streamId) { this.streamId = streamId; }
    public long getLastWatchedPosition() { return lastWatchedPosition; }
    public void setLastWatchedPosition(long lastWatchedPosition) { this.lastWatchedPosition = lastWatchedPosition; }
    public long getTotalDuration() { return totalDuration; }
    public void setTotalDuration(long totalDuration) { this.totalDuration = totalDuration; }
    public long getLastWatchedTime() { return lastWatchedTime; }
    public void setLastWatchedTime(long lastWatchedTime) { this.lastWatchedTime = lastWatchedTime; }
    public boolean isCompleted() { return isCompleted; }
    public void setCompleted(boolean completed) { this.isCompleted = completed; }
}

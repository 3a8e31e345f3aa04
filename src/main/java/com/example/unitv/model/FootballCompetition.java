/*
 * Room entity keyed by the API's competition id, with countryName copied in so reads need no join.
 */
package com.example.unitv.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Competição de futebol ativa (SyncFootballWorker).
 */
@Entity(tableName = "FootballCompetition")
public class FootballCompetition {
    @PrimaryKey
    private int id;
    private String name;
    private int countryId;
    private String countryName;
    /**
     * Set when the object is built, so each row written from a fresh instance carries that sync's
     * time, which the age-based delete compares against.
     */
    private long updatedAt = System.currentTimeMillis();

    public FootballCompetition(int id, String name, int countryId, String countryName) {
        this.id = id;
        this.name = name;
        this.countryId = countryId;
        this.countryName = countryName;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public int getCountryId() { return countryId; }
    public String getCountryName() { return countryName; }
    public long getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }

    // Entra no hash de mudança do worker: só os dados, sem updatedAt
    @NonNull
    @Override
    public String toString() {
        // Example: id 7, name Cup, countryId 3, countryName X gives "FootballCompetition{id=7,
        // name=Cup, countryId=3, countryName=X}"; a null name prints as null.
        return "FootballCompetition{id=" + id + ", name=" + name + ", countryId=" + countryId
                + ", countryName=" + countryName + "}";
    }
}

/*
 * Holds a game in two shapes: Gson fills id, competitionId, startTime and the two nested
 * Competitor objects, while Room stores only the flat columns. Before insert, each competitor's
 * id, name and score must be copied into the home and away fields through the setters; otherwise
 * the team columns stay null or zero.
 */
package com.example.unitv.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/**
 * Jogo de futebol: lido da API (com os competidores aninhados) e guardado plano no banco.
 */
@Entity(tableName = "FootballGame")
public class FootballGame {
    @PrimaryKey
    @SerializedName("id")
    private int id;
    @SerializedName("competitionId")
    private int competitionId;
    /**
     * Kept as text; the date-based delete parses it with strftime, so it must stay in a form
     * SQLite can read.
     */
    @SerializedName("startTime")
    private String startTime; // yyyy-MM-dd'T'HH:mm:ssXXX
    private String homeTeam;
    private String awayTeam;
    private int homeTeamId;
    private int awayTeamId;
    /**
     * Integer rather than int, so a game with no score stays null instead of reading as 0–0.
     */
    private Integer homeScore;
    private Integer awayScore;
    /**
     * Set when the object is built, including by Gson through the no-arg constructor, so freshly
     * parsed games carry the time of that fetch.
     */
    private long updatedAt = System.currentTimeMillis();

    @Ignore
    @SerializedName("homeCompetitor")
    private Competitor homeCompetitorApi;
    @Ignore
    @SerializedName("awayCompetitor")
    private Competitor awayCompetitorApi;

    public FootballGame() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCompetitionId() { return competitionId; }
    public void setCompetitionId(int competitionId) { this.competitionId = competitionId; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getHomeTeam() { return homeTeam; }
    public void setHomeTeam(String homeTeam) { this.homeTeam = homeTeam; }
    public String getAwayTeam() { return awayTeam; }
    public void setAwayTeam(String awayTeam) { this.awayTeam = awayTeam; }
    public int getHomeTeamId() { return homeTeamId; }
    public void setHomeTeamId(int homeTeamId) { this.homeTeamId = homeTeamId; }
    public int getAwayTeamId() { return awayTeamId; }
    public void setAwayTeamId(int awayTeamId) { this.awayTeamId = awayTeamId; }
    public Integer getHomeScore() { return homeScore; }
    public void setHomeScore(Integer homeScore) { this.homeScore = homeScore; }
    public Integer getAwayScore() { return awayScore; }
    public void setAwayScore(Integer awayScore) { this.awayScore = awayScore; }
    public long getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }
    public Competitor getHomeCompetitorApi() { return homeCompetitorApi; }
    public Competitor getAwayCompetitorApi() { return awayCompetitorApi; }

    // Entra no hash de mudança do worker: só o conteúdo, sem updatedAt
    @NonNull
    @Override
    public String toString() {
        // Example: game 5 in competition 2, home 10 named A scoring 1, away 11 named B with no
        // score gives "..., home=10:A:1, away=11:B:null}".
        return "FootballGame{id=" + id + ", competitionId=" + competitionId + ", startTime=" + startTime
                + ", home=" + homeTeamId + ":" + homeTeam + ":" + homeScore
                + ", away=" + awayTeamId + ":" + awayTeam + ":" + awayScore + "}";
    }

    /**
     * Competitor nested as the API sends it; only the flat copies in the outer fields reach the
     * database.
     */
    public static class Competitor {
        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String name;
        /**
         * Integer, so a missing score stays null through to setHomeScore or setAwayScore.
         */
        @SerializedName("score")
        private Integer score;

        public int getId() { return id; }
        public String getName() { return name; }
        public Integer getScore() { return score; }
    }
}

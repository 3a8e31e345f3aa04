/*
 * Holds the get_series_info response: the series details plus its episodes grouped by season.
 * Every nested class is also Serializable, because Java serialization of the outer object walks
 * into each non-transient field and fails on a field whose type does not implement it. All fields
 * are only read through getters after Gson fills them.
 */
package com.example.unitv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Resposta de get_series_info; passada entre telas nos extras, por isso Serializable.
 */
public class SeriesInfo implements Serializable {
    @SerializedName("info")
    private Info info;
    /**
     * The keys are Strings, so a lookup must use the text form of the season, such as "1", not an
     * int.
     */
    @SerializedName("episodes")
    private Map<String, List<Episode>> episodes; // chave: número da temporada

    public Info getInfo() { return info; }
    public Map<String, List<Episode>> getEpisodes() { return episodes; }

    /**
     * Series details shown on the series screen; every field stays null or 0.0 when its key is
     * absent.
     */
    public static class Info implements Serializable {
        @SerializedName("name")
        private String name;
        @SerializedName("plot")
        private String plot;
        @SerializedName("cast")
        private String cast;
        @SerializedName("director")
        private String director;
        @SerializedName("genre")
        private String genre;
        /**
         * Mapped from the camel-case key "releaseDate", unlike VodInfo, which reads "releasedate".
         */
        @SerializedName("releaseDate")
        private String releaseDate;
        @SerializedName("rating")
        private String rating;
        @SerializedName("rating_5based")
        private double rating5Based;
        /**
         * May be null when the key is absent, so callers must check it before indexing.
         */
        @SerializedName("backdrop_path")
        private String[] backdropPath;

        public String getName() { return name; }
        public String getPlot() { return plot; }
        public String getCast() { return cast; }
        public String getDirector() { return director; }
        public String getGenre() { return genre; }
        public String getReleaseDate() { return releaseDate; }
        public String getRating() { return rating; }
        public double getRating5Based() { return rating5Based; }
        public String[] getBackdropPath() { return backdropPath; }
    }

    /**
     * One episode of a season; id is the value that identifies the episode itself, separate from
     * its number within the season.
     */
    public static class Episode implements Serializable {
        @SerializedName("id")
        private int id;
        @SerializedName("episode_num")
        private int episodeNum;
        @SerializedName("title")
        private String title;
        /**
         * The file extension of the episode's stream, kept as the panel sends it.
         */
        @SerializedName("container_extension")
        private String containerExtension;
        @SerializedName("season")
        private int season;
        @SerializedName("info")
        private EpisodeInfo info;

        public int getId() { return id; }
        public int getEpisodeNum() { return episodeNum; }
        public String getTitle() { return title; }
        public String getContainerExtension() { return containerExtension; }
        public int getSeason() { return season; }
        public EpisodeInfo getInfo() { return info; }
    }

    /**
     * Extra episode data; only the duration is read, and it stays a String as sent.
     */
    public static class EpisodeInfo implements Serializable {
        @SerializedName("duration")
        private String duration;

        public String getDuration() { return duration; }
    }
}

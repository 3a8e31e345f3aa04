/*
 * Holds the get_vod_info response for one film; only the "info" object is mapped, and unlike
 * SeriesInfo it is not Serializable, so it cannot be passed through intent extras as it stands.
 */
package com.example.unitv.model;

import com.google.gson.annotations.SerializedName;

/**
 * Resposta de get_vod_info.
 */
public class VodInfo {
    @SerializedName("info")
    private Info info;

    public Info getInfo() { return info; }

    /**
     * Film details for the film screen; every String stays null and the rating stays 0.0 when its
     * key is absent.
     */
    public static class Info {
        @SerializedName("name")
        private String name;
        @SerializedName("movie_image")
        private String movieImage;
        /**
         * May be null when the key is absent, so callers must check it before indexing.
         */
        @SerializedName("backdrop_path")
        private String[] backdropPath;
        @SerializedName("plot")
        private String plot;
        /**
         * Read from its own key, apart from plot, so either one can be empty while the other is
         * filled.
         */
        @SerializedName("description")
        private String description;
        @SerializedName("cast")
        private String cast;
        @SerializedName("director")
        private String director;
        @SerializedName("genre")
        private String genre;
        /**
         * Mapped from the lower-case key "releasedate", unlike SeriesInfo's "releaseDate".
         */
        @SerializedName("releasedate")
        private String releaseDate;
        @SerializedName("country")
        private String country;
        @SerializedName("rating")
        private String rating;
        @SerializedName("rating_5based")
        private double rating5Based;
        /**
         * Kept as the String the panel sends; it is not parsed into a number here.
         */
        @SerializedName("duration")
        private String duration;

        public String getName() { return name; }
        public String getMovieImage() { return movieImage; }
        public String[] getBackdropPath() { return backdropPath; }
        public String getPlot() { return plot; }
        public String getDescription() { return description; }
        public String getCast() { return cast; }
        public String getDirector() { return director; }
        public String getGenre() { return genre; }
        public String getReleaseDate() { return releaseDate; }
        public String getCountry() { return country; }
        public String getRating() { return rating; }
        public double getRating5Based() { return rating5Based; }
        public String getDuration() { return duration; }
    }
}

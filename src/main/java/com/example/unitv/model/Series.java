/*
 * Holds one series from the panel's series list as Gson parses it and as Room stores it, keyed by
 * seriesId. The history and favorites screen looks series up by this id to get their names and
 * covers.
 */
package com.example.unitv.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/**
 * Série do painel (get_series).
 */
@Entity(tableName = "Series")
public class Series {
    /**
     * Primary key; the same id is used for history entries and series favorites.
     */
    @PrimaryKey
    @SerializedName("series_id")
    private int seriesId;
    @SerializedName("name")
    private String name;
    @SerializedName("cover")
    private String cover;
    /**
     * A double on a five-point scale; it stays 0.0 when the key is absent.
     */
    @SerializedName("rating_5based")
    private double rating5Based;
    @SerializedName("last_modified")
    private String lastModified;
    @SerializedName("category_id")
    private String categoryId;

    /**
     * Room and Gson create instances through this constructor and fill the private fields through
     * the setters.
     */
    public Series() {
    }

    public int getSeriesId() { return seriesId; }
    public void setSeriesId(int seriesId) { this.seriesId = seriesId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public double getRating5Based() { return rating5Based; }
    public void setRating5Based(double rating5Based) { this.rating5Based = rating5Based; }
    public String getLastModified() { return lastModified; }
    public void setLastModified(String lastModified) { this.lastModified = lastModified; }
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
}

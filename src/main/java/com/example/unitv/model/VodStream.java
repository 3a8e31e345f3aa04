/*
 * Holds one film from the panel's film list as Gson parses it and as Room stores it in the
 * VodStream table, keyed by streamId. The history and favorites screen finds films by this id to
 * show their names and covers.
 */
package com.example.unitv.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/**
 * Filme do painel (get_vod_streams).
 */
@Entity(tableName = "VodStream")
public class VodStream {
    /**
     * Primary key; film history entries and film favorites refer to films by this id.
     */
    @PrimaryKey
    @SerializedName("stream_id")
    private int streamId;
    @SerializedName("name")
    private String name;
    @SerializedName("stream_icon")
    private String streamIcon;
    /**
     * A double on a five-point scale, 0.0 when the key is absent.
     */
    @SerializedName("rating_5based")
    private double rating5Based;
    @SerializedName("added")
    private String added;
    @SerializedName("category_id")
    private String categoryId;
    /**
     * The file extension of the film's stream, kept as sent.
     */
    @SerializedName("container_extension")
    private String containerExtension;

    /**
     * Room and Gson create instances through this constructor and fill the private fields through
     * the setters.
     */
    public VodStream() {
    }

    public int getStreamId() { return streamId; }
    public void setStreamId(int streamId) { this.streamId = streamId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getStreamIcon() { return streamIcon; }
    public void setStreamIcon(String streamIcon) { this.streamIcon = streamIcon; }
    public double getRating5Based() { return rating5Based; }
    public void setRating5Based(double rating5Based) { this.rating5Based = rating5Based; }
    public String getAdded() { return added; }
    public void setAdded(String added) { this.added = added; }
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public String getContainerExtension() { return containerExtension; }
    public void setContainerExtension(String containerExtension) { this.containerExtension = containerExtension; }
}

/*
 * Holds one live channel as Gson parses it from the panel's JSON and as Room stores it in the
 * LiveStream table. streamId is the primary key, and it is the id that the home rows, the
 * playing-channel mark and the live favorites use to find a channel. The int fields stay 0 when
 * their JSON key is absent, and the String fields stay null.
 */
package com.example.unitv.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/**
 * Canal ao vivo do painel (get_live_streams), uma linha da tabela LiveStream.
 */
@Entity(tableName = "LiveStream")
public class LiveStream {
    /**
     * Shown as the channel number in the home rows; a missing value shows as "0".
     */
    @SerializedName("num")
    private int num;
    @SerializedName("name")
    private String name;
    @SerializedName("stream_type")
    private String streamType;
    /**
     * Primary key of the table; LiveStreamAdapter compares it with the playing channel, and live
     * favorites are looked up by it.
     */
    @PrimaryKey
    @SerializedName("stream_id")
    private int streamId;
    /**
     * A null or blank icon makes LiveStreamAdapter show its placeholder drawable instead of
     * loading the icon.
     */
    @SerializedName("stream_icon")
    private String streamIcon;
    @SerializedName("epg_channel_id")
    private String epgChannelId;
    @SerializedName("added")
    private String added;
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("custom_sid")
    private String customSid;
    @SerializedName("tv_archive")
    private int tvArchive;
    @SerializedName("direct_source")
    private String directSource;
    @SerializedName("tv_archive_duration")
    private int tvArchiveDuration;

    /**
     * Room and Gson both build instances through this no-argument constructor; since the fields
     * are private, Room fills and reads them through the accessors below.
     */
    public LiveStream() {
    }

    public int getNum() { return num; }
    public void setNum(int num) { this.num = num; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getStreamType() { return streamType; }
    public void setStreamType(String streamType) { this.streamType = streamType; }
    public int getStreamId() { return streamId; }
    public void setStreamId(int streamId) { this.streamId = streamId; }
    public String getStreamIcon() { return streamIcon; }
    public void setStreamIcon(String streamIcon) { this.streamIcon = streamIcon; }
    public String getEpgChannelId() { return epgChannelId; }
    public void setEpgChannelId(String epgChannelId) { this.epgChannelId = epgChannelId; }
    public String getAdded() { return added; }
    public void setAdded(String added) { this.added = added; }
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public String getCustomSid() { return customSid; }
    public void setCustomSid(String customSid) { this.customSid = customSid; }
    public int getTvArchive() { return tvArchive; }
    public void setTvArchive(int tvArchive) { this.tvArchive = tvArchive; }
    public String getDirectSource() { return directSource; }
    public void setDirectSource(String directSource) { this.directSource = directSource; }
    public int getTvArchiveDuration() { return tvArchiveDuration; }
    public void setTvArchiveDuration(int tvArchiveDuration) { this.tvArchiveDuration = tvArchiveDuration; }
}

/*
 * Wraps a live stream, a VOD stream or a series in one shape for search results. Each constructor
 * copies the id, title, image URL and rating from its source, records which of the three kinds it
 * came from and keeps the source itself. The as... methods check that recorded kind before casting
 * the source back, so asking for the wrong kind gives null instead of a ClassCastException.
 */
package com.example.unitv.model;

public class SearchResultItem {
    public enum ContentType { LIVE_STREAM, VOD_STREAM, SERIES }
    /**
     * Set once by the matching constructor and read by the as... methods to decide which cast is
     * valid.
     */
    private final ContentType type;
    private final int id;
    private final String title;
    private final String imageUrl;
    private final double rating;
    private final Object originalItem; // Store the original item for direct access

    public SearchResultItem(LiveStream liveStream) {
        this.type = ContentType.LIVE_STREAM;
        this.id = liveStream.getStreamId();
        this.title = liveStream.getName();
        this.imageUrl = liveStream.getStreamIcon();
        this.rating = 0.0; // Live streams don't have ratings
        this.originalItem = liveStream;
    }

    public SearchResultItem(VodStream vodStream) {
        this.type = ContentType.VOD_STREAM;
        this.id = vodStream.getStreamId();
        this.title = vodStream.getName();
        this.imageUrl = vodStream.getStreamIcon();
        this.rating = vodStream.getRating5Based();
        this.originalItem = vodStream;
    }

    public SearchResultItem(Series series) {
        this.type = ContentType.SERIES;
        // Ids come from different getters per kind, so getId alone does not identify an item; pair
        // it with getType.
        this.id = series.getSeriesId();
        this.title = series.getName();
        this.imageUrl = series.getCover();
        this.rating = series.getRating5Based();
        this.originalItem = series;
    }

    public ContentType getType() { return type; }
    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getImageUrl() { return imageUrl; }
    public double getRating() { return rating; }

    /**
     * Extrai o item original como LiveStream
     * @return LiveStream ou null se não for o tipo correto
     */
    public LiveStream asLiveStream() {
        // The type check guards the cast; any other kind returns null.
        if (type == ContentType.LIVE_STREAM) {
            return (LiveStream) originalItem;
        }
        return null;
    }

    public VodStream asVodStream() {
        if (type == ContentType.VOD_STREAM) {
            return (VodStream) originalItem;
        }
        return null;
    }

    public Series asSeries() {
        if (type == ContentType.SERIES) {
            return (Series) originalItem;
        }
        return null;
    }
}

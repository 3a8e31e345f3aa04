/*
 * Keeps the watch history as one comma-separated string in SharedPreferences, where each entry is
 * "type:id:timestamp". record rebuilds the whole string: it puts the new entry first, copies the
 * old entries except any with the same type and id, and writes the result back. getHistory parses
 * the string back into HistoryItem objects in stored order, newest first.
 */
package com.example.unitv.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Histórico de filmes e séries assistidos, do mais recente ao mais antigo, sem repetições.
 */
public class WatchHistoryManager {
    public static final String TYPE_MOVIE = "movie";
    public static final String TYPE_SERIES = "series";
    private static final String PREFS_NAME = "watch_history";
    private static final String KEY_HISTORY = "history";
    /**
     * The lock is static, so two instances cannot interleave their read-modify-write in record and
     * lose an entry.
     */
    private static final Object LOCK = new Object();

    private final SharedPreferences prefs;

    public static class HistoryItem {
        public final String type;
        public final int id;
        public final long timestamp;

        HistoryItem(String type, int id, long timestamp) {
            this.type = type;
            this.id = id;
            this.timestamp = timestamp;
        }
    }

    public WatchHistoryManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void recordMovie(int streamId) { record(TYPE_MOVIE, streamId); }
    public void recordSeries(int seriesId) { record(TYPE_SERIES, seriesId); }

    public List<HistoryItem> getHistory() {
        List<HistoryItem> items = new ArrayList<>();
        String stored = prefs.getString(KEY_HISTORY, "");
        // An empty string splits into one empty entry, which does not have three parts and is
        // skipped, so a fresh install yields an empty list.
        for (String entry : stored.split(",")) {
            String[] parts = entry.split(":");
            if (parts.length == 3) {
                items.add(new HistoryItem(parts[0], Integer.parseInt(parts[1]), Long.parseLong(parts[2])));
            }
        }
        return items;
    }

    private void record(String type, int id) {
        synchronized (LOCK) {
            // Example: recording movie 7 over "series:3:100" stores "movie:7:<now>,series:3:100".
            StringBuilder history = new StringBuilder(type + ":" + id + ":" + System.currentTimeMillis());
            for (HistoryItem item : getHistory()) {
                // Dropping the older copy moves a rewatched title to the front instead of listing
                // it twice. A movie and a series with the same id are kept as separate entries.
                if (item.id == id && item.type.equals(type)) continue;
                history.append(',').append(item.type).append(':').append(item.id).append(':').append(item.timestamp);
            }
            prefs.edit().putString(KEY_HISTORY, history.toString()).apply();
        }
    }
}

/*
 * Stores three sets of favourite ids, as strings, under separate SharedPreferences keys. Each
 * public method maps one content type onto the shared contains, toggle and list helpers. Only
 * toggle writes, and it does so under a class-wide lock.
 */
package com.example.unitv.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Favoritos (canais, filmes e séries) em SharedPreferences; pode ser usado de qualquer thread.
 */
public class FavoriteManager {
    private static final String PREFS_NAME = "favorites";
    private static final String KEY_LIVE = "live";
    private static final String KEY_VOD = "vod";
    private static final String KEY_SERIES = "series";
    /**
     * Static so every instance shares it, and read-copy-write in toggle cannot interleave within
     * this process.
     */
    private static final Object LOCK = new Object();

    private final SharedPreferences prefs;

    public FavoriteManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isLiveFavorite(int streamId) { return contains(KEY_LIVE, streamId); }
    public boolean isVodFavorite(int streamId) { return contains(KEY_VOD, streamId); }
    public boolean isSeriesFavorite(int seriesId) { return contains(KEY_SERIES, seriesId); }

    /** @return o novo estado (true = agora é favorito) */
    public boolean toggleLiveFavorite(int streamId) { return toggle(KEY_LIVE, streamId); }
    public boolean toggleVodFavorite(int streamId) { return toggle(KEY_VOD, streamId); }
    public boolean toggleSeriesFavorite(int seriesId) { return toggle(KEY_SERIES, seriesId); }

    public List<Integer> getLiveFavorites() { return list(KEY_LIVE); }
    public List<Integer> getVodFavorites() { return list(KEY_VOD); }
    public List<Integer> getSeriesFavorites() { return list(KEY_SERIES); }

    private boolean contains(String key, int id) {
        // Reads without the lock; an absent key counts as an empty set.
        return prefs.getStringSet(key, new HashSet<>()).contains(String.valueOf(id));
    }

    private boolean toggle(String key, int id) {
        synchronized (LOCK) {
            // Copied because the set returned by getStringSet must not be modified in place.
            Set<String> ids = new HashSet<>(prefs.getStringSet(key, new HashSet<>()));
            String value = String.valueOf(id);
            // add returns false when the id is already present, which turns the call into a
            // removal. Example: with {"5"} stored, toggling 5 removes it and returns false.
            boolean added = ids.add(value);
            if (!added) ids.remove(value);
            // apply persists in the background but updates the in-memory preferences immediately,
            // so the next contains sees the change.
            prefs.edit().putStringSet(key, ids).apply();
            return added;
        }
    }

    private List<Integer> list(String key) {
        List<Integer> result = new ArrayList<>();
        for (String id : prefs.getStringSet(key, new HashSet<>())) {
            // Order follows the hash set and is unspecified.
            result.add(Integer.parseInt(id));
        }
        return result;
    }
}

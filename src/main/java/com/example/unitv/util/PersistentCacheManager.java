/*
 * Persists the home screen's content lists as JSON, with one file per list name in a subdirectory
 * of the cache dir. Each list's age is reported from its file's last-modified time. Every public
 * save, load, timestamp and clear method only passes a fixed name, and a Gson list type where
 * needed, to the shared private helpers. Saves write a .tmp file and then rename it over the
 * target. A static lock serialises saves, loads, deletes and expiry cleanup across all instances.
 * load returns null for a missing or unreadable file, and timestamp returns 0 when no file exists.
 */
package com.example.unitv.util;

import android.content.Context;
import android.util.Log;

import com.example.unitv.model.LiveStream;
import com.example.unitv.model.Series;
import com.example.unitv.model.VodStream;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

/**
 * Cache em disco (JSON) das listas da home; o horário de gravação é o do arquivo.
 */
public class PersistentCacheManager {
    private static final String TAG = "PersistentCacheManager";
    private static final String DIR_NAME = "persistent_cache";
    private static final String MOVIES = "movies", KIDS = "kids", HIGHLIGHTS = "highlights",
            SERIES = "series", EXPLORAR_SERIES = "explorar_series",
            CHANNELS = "channels", CHANNELS_FIRST_PAGES = "channels_first_pages";
    /**
     * The TypeToken keeps the generic element type, so Gson rebuilds VodStream objects rather than
     * generic maps.
     */
    private static final Type VOD_LIST = new TypeToken<List<VodStream>>() {}.getType();
    private static final Type SERIES_LIST = new TypeToken<List<Series>>() {}.getType();
    private static final Type LIVE_LIST = new TypeToken<List<LiveStream>>() {}.getType();
    /**
     * The lock is static, so every instance in the process shares it, since they all use the same
     * directory.
     */
    private static final Object LOCK = new Object();

    private final File dir;
    private final Gson gson = new Gson();

    public PersistentCacheManager(Context context) {
        // The directory is created only by the first save. Until then listFiles returns null, and
        // clearAllCache and getCacheSizeFormatted treat that as an empty directory.
        dir = new File(context.getApplicationContext().getCacheDir(), DIR_NAME);
    }

    public void saveMoviesCache(List<VodStream> list) { save(MOVIES, list); }
    public List<VodStream> loadMoviesCache() { return load(MOVIES, VOD_LIST); }
    public long getMoviesCacheTimestamp() { return timestamp(MOVIES); }
    public void clearMoviesCache() { delete(MOVIES); }

    public void saveKidsCache(List<VodStream> list) { save(KIDS, list); }
    public List<VodStream> loadKidsCache() { return load(KIDS, VOD_LIST); }
    public long getKidsCacheTimestamp() { return timestamp(KIDS); }
    public void clearKidsCache() { delete(KIDS); }

    public void saveHighlightsCache(List<VodStream> list) { save(HIGHLIGHTS, list); }
    public List<VodStream> loadHighlightsCache() { return load(HIGHLIGHTS, VOD_LIST); }
    public long getHighlightsCacheTimestamp() { return timestamp(HIGHLIGHTS); }
    public void clearHighlightsCache() { delete(HIGHLIGHTS); }

    public void saveSeriesCache(List<Series> list) { save(SERIES, list); }
    public List<Series> loadSeriesCache() { return load(SERIES, SERIES_LIST); }
    public long getSeriesCacheTimestamp() { return timestamp(SERIES); }
    public void clearSeriesCache() { delete(SERIES); }

    public void saveExplorarSeriesCache(List<Series> list) { save(EXPLORAR_SERIES, list); }
    public List<Series> loadExplorarSeriesCache() { return load(EXPLORAR_SERIES, SERIES_LIST); }
    public long getExplorarSeriesCacheTimestamp() { return timestamp(EXPLORAR_SERIES); }
    public void clearExplorarSeriesCache() { delete(EXPLORAR_SERIES); }

    public void saveChannelsCache(List<LiveStream> list) { save(CHANNELS, list); }
    public List<LiveStream> loadChannelsCache() { return load(CHANNELS, LIVE_LIST); }
    public long getChannelsCacheTimestamp() { return timestamp(CHANNELS); }
    public void clearChannelsCache() { delete(CHANNELS); }

    public void saveChannelsFirstPagesCache(List<LiveStream> list) { save(CHANNELS_FIRST_PAGES, list); }
    public List<LiveStream> loadChannelsFirstPagesCache() { return load(CHANNELS_FIRST_PAGES, LIVE_LIST); }
    public long getChannelsFirstPagesCacheTimestamp() { return timestamp(CHANNELS_FIRST_PAGES); }
    public void clearChannelsFirstPagesCache() { delete(CHANNELS_FIRST_PAGES); }

    /**
     * Deletes every file in the directory, including leftover .tmp files, not only the named list
     * files.
     */
    public void clearAllCache() {
        synchronized (LOCK) {
            File[] files = dir.listFiles();
            if (files != null) for (File f : files) f.delete();
        }
    }

    /**
     * TTLs are in milliseconds. HIGHLIGHTS and EXPLORAR_SERIES use highlightsTtl, both channel
     * names use channelsTtl, and every other name uses generalTtl.
     */
    public void cleanupExpiredCache(long generalTtl, long highlightsTtl, long channelsTtl) {
        long now = System.currentTimeMillis();
        synchronized (LOCK) {
            for (String name : new String[]{MOVIES, KIDS, SERIES, HIGHLIGHTS, EXPLORAR_SERIES, CHANNELS, CHANNELS_FIRST_PAGES}) {
                // Example: with channelsTtl of 3600000, a channels_first_pages.json written two
                // hours ago is deleted, because 7200000 > 3600000 and "channels_first_pages"
                // passes startsWith(CHANNELS).
                long ttl = name.equals(HIGHLIGHTS) || name.equals(EXPLORAR_SERIES) ? highlightsTtl
                        : name.startsWith(CHANNELS) ? channelsTtl : generalTtl;
                File f = file(name);
                if (f.exists() && now - f.lastModified() > ttl) f.delete();
            }
        }
    }

    /**
     * Sizes are summed without taking LOCK. For example, 1536 bytes gives "1.5 KB" and 3145728
     * bytes gives "3.0 MB". Locale.US keeps a dot as the decimal separator.
     */
    public String getCacheSizeFormatted() {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) size += f.length();
        if (size < 1024) return size + " B";
        if (size < 1024 * 1024) return String.format(Locale.US, "%.1f KB", size / 1024.0);
        return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024.0));
    }

    private File file(String name) {
        return new File(dir, name + ".json");
    }

    private void delete(String name) {
        synchronized (LOCK) {
            file(name).delete();
        }
    }

    /**
     * Returns 0 when the list has never been saved. Like the size sum, this reads the file outside
     * the lock.
     */
    private long timestamp(String name) {
        File f = file(name);
        return f.exists() ? f.lastModified() : 0;
    }

    private void save(String name, List<?> list) {
        // A null list is ignored and any existing file is left untouched. An empty list is written
        // as "[]".
        if (list == null) return;
        synchronized (LOCK) {
            dir.mkdirs();
            // Writing to a separate .tmp file means a failed or partial write never replaces the
            // last complete JSON.
            File tmp = new File(dir, name + ".tmp");
            try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
                gson.toJson(list, w);
            } catch (Exception e) {
                Log.e(TAG, "Error saving cache " + name, e);
                // The half-written temp file is removed so a later load cannot see it.
                tmp.delete();
                return;
            }
            // If the rename fails, the temp file is dropped and the previous JSON file stays as it
            // was.
            if (!tmp.renameTo(file(name))) tmp.delete();
        }
    }

    private <T> List<T> load(String name, Type type) {
        synchronized (LOCK) {
            File f = file(name);
            if (!f.exists()) return null;
            try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
                // Gson returns null for an empty file, so a null result can mean a missing, empty
                // or unreadable file.
                return gson.fromJson(r, type);
            } catch (Exception e) {
                Log.e(TAG, "Error loading cache " + name, e);
                return null;
            }
        }
    }
}

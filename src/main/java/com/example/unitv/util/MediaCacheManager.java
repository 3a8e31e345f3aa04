/*
 * Holds one process-wide Media3 SimpleCache under the app cache directory, capped at 500 MB with
 * least-recently-used eviction. getInstance creates the singleton and the cache together under a
 * shared lock, getCache hands the cache to players, and release frees it and clears both static
 * fields so a later getInstance rebuilds them.
 */
package com.example.unitv.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.OptIn;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import java.io.File;

@UnstableApi
public class MediaCacheManager {
    private static final String TAG = "MediaCacheManager";
    private static final String CACHE_FOLDER = "media_cache";
    private static final long MAX_CACHE_SIZE = 500L * 1024 * 1024; // 500 MB

    /**
     * Both fields are volatile so the unlocked null checks in getInstance and initializeCache see
     * fully built objects.
     */
    private static volatile MediaCacheManager instance;
    private static volatile SimpleCache simpleCache;
    private static final Object lock = new Object();

    private MediaCacheManager(Context context) {
        // Construtor privado para Singleton
    }

    @OptIn(markerClass = UnstableApi.class)
    public static MediaCacheManager getInstance(Context context) {
        // Checked once without the lock so the usual call skips locking, and again inside it, so
        // two racing threads create only one instance and one cache.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MediaCacheManager(context.getApplicationContext());
                    // Runs while lock is already held; the synchronized block inside
                    // initializeCache re-enters it, which Java allows for the same thread.
                    initializeCache(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @OptIn(markerClass = UnstableApi.class)
    private static void initializeCache(Context context) {
        if (simpleCache == null) {
            synchronized (lock) {
                if (simpleCache == null) {
                    try {
                        StandaloneDatabaseProvider databaseProvider = new StandaloneDatabaseProvider(context);
                        File cacheDir = new File(context.getCacheDir(), CACHE_FOLDER);
                        // Evicts least recently used content once the cache passes 500L * 1024 *
                        // 1024 = 524,288,000 bytes.
                        LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(MAX_CACHE_SIZE);

                        simpleCache = new SimpleCache(cacheDir, evictor, databaseProvider);
                        Log.d(TAG, "Cache inicializado: " + cacheDir.getAbsolutePath());
                    } catch (Exception e) {
                        Log.e(TAG, "Erro ao inicializar cache", e);
                    }
                }
            }
        }
    }

    @OptIn(markerClass = UnstableApi.class)
    public Cache getCache() {
        // Returns null after a failed initialization, or after release() until the next getInstance.
        return simpleCache;
    }

    @OptIn(markerClass = UnstableApi.class)
    public void release() {
        try {
            synchronized (lock) {
                if (simpleCache != null) {
                    simpleCache.release();
                    // Nulled, with the instance, so the next getInstance builds the cache again.
                    simpleCache = null;
                    Log.d(TAG, "Cache liberado com sucesso");
                }
                instance = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro ao liberar cache", e);
        }
    }
}

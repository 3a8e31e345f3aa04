/*
 * Supplies Media3 players with a data source that reads through a given SimpleCache and fetches
 * misses over HTTP with the given user agent and 15-second connect and read timeouts.
 */
package com.example.unitv.util;

import android.content.Context;

import androidx.annotation.OptIn;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.SimpleCache;

@UnstableApi
public class OptimizedDataSourceFactory implements DataSource.Factory {
    private static final String TAG = "OptimizedDataSource";

    private final Context context;
    private final SimpleCache cache;
    private final String userAgent;

    // Timeouts de conexão e leitura
    private static final int CONNECT_TIMEOUT_MS = 15000;
    /**
     * Applies to each read as well as to connecting, so a stalled stream fails after 15 seconds.
     */
    private static final int READ_TIMEOUT_MS = 15000;
    private static final int BUFFER_SIZE = 65536;

    public OptimizedDataSourceFactory(Context context, SimpleCache cache, String userAgent) {
        this.context = context;
        this.cache = cache;
        this.userAgent = userAgent;
    }

    /**
     * Builds a fresh chain on each call: DefaultDataSource, which sends http and https URIs to the
     * configured HTTP factory and other schemes such as file or content to local readers, sits
     * upstream of CacheDataSource; redirects between http and https are followed, and
     * FLAG_IGNORE_CACHE_ON_ERROR makes a source bypass the cache for the rest of a read once a
     * cache error occurs.
     */
    @OptIn(markerClass = UnstableApi.class)
    @Override
    public DataSource createDataSource() {
        // Configura HTTP Data Source
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
                .setConnectTimeoutMs(CONNECT_TIMEOUT_MS)
                .setReadTimeoutMs(READ_TIMEOUT_MS)
                .setAllowCrossProtocolRedirects(true);

        // Factory padrão
        DefaultDataSource.Factory defaultDataSourceFactory =
                new DefaultDataSource.Factory(context, httpDataSourceFactory);

        // Cache data source
        return new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(defaultDataSourceFactory)
                .setCacheWriteDataSinkFactory(null) // Desabilita escrita no cache
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                .createDataSource();
    }
}

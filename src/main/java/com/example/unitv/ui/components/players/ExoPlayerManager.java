/*
 * Wraps one shared ExoPlayer for IPTV playback. It builds stream URLs from stored server
 * credentials, picks an HLS, progressive or default media source, and attaches listeners that
 * reload live channels when they end, stall or fail, and resume on-demand streams at the position
 * where an error struck. While an on-demand stream plays, its progress goes to the database every
 * five seconds from background threads, and the current live channel and URL go to
 * SharedPreferences. The player, view and renderers factory are static fields behind a singleton.
 * A fullscreen flag set through cancelLifecycle makes play reuse the running player and makes the
 * release and lifecycle paths skip their work.
 */
package com.example.unitv.ui.components.players;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;

import com.example.unitv.api.ApiManager;
import com.example.unitv.api.XtreamApi;
import com.example.unitv.auth.UnifiedAuthenticationManager;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.WatchProgress;
import com.example.unitv.player.DelayedRenderersFactory;
import com.example.unitv.util.IptvSettings;
import com.example.unitv.util.MediaCacheManager;
import com.example.unitv.util.OptimizedDataSourceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callers get the single instance from getInstance, attach a PlayerView, then call play with an
 * id, extension and type; play(String) alone keeps whatever streamType the last id-based call
 * stored.
 */
public class ExoPlayerManager implements AppPlayer {

    private static final String TAG = "ExoPlayerManager";
    /**
     * Created once by getInstance and dropped only by clearInstance; its Context is kept for the
     * life of the singleton.
     */
    private static ExoPlayerManager instance;
    /**
     * Static, so a player built here outlives any one instance; getPlayer returns it while set,
     * and the release paths null it so the next getPlayer builds a fresh one.
     */
    private static ExoPlayer mPlayer;
    private static PlayerView mPlayerView;
    /**
     * Kept across player rebuilds and reset to null only in clearInstance.
     */
    private static DelayedRenderersFactory renderersFactory;
    /**
     * The Player.Listener callbacks below call this without a null check, so it has to stay
     * non-null; getInstance installs a no-op listener for that reason.
     */
    private PlayerListener mPlayerListener;
    private XtreamApi api;
    private UnifiedAuthenticationManager authManager;
    private IptvSettings iptvSettings;
    /**
     * Replaced on every play(String) call before the media source is built, because getMediaSource
     * reads it.
     */
    private DataSource.Factory dataSourceFactory;
    private DatabaseManager databaseManager; // Para salvar progresso
    private Context mContext; // Contexto para SharedPreferences

    // Configurações para controle de progresso
    private static final long SAVE_INTERVAL_MS = 5000; // 5 segundos
    /**
     * Posts to the main looper, so the periodic save reads the player on the main thread whatever
     * thread started it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself after each save, giving one save every SAVE_INTERVAL_MS until
     * stopSaveWatchProgress removes it.
     */
    private final Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            saveWatchProgress();
            handler.postDelayed(this, SAVE_INTERVAL_MS);
        }
    };

    // VOD ou Série
    private int streamId;
    private String extension;
    /**
     * Set only in getUrl; decides live or on-demand handling in play, the listeners, the progress
     * saves and the preference writes.
     */
    private String streamType;

    public static ExoPlayerManager getInstance(Context context) {
        if (instance == null) {
            // The player is built before the instance exists, since getPlayer is static and stores
            // into the shared field itself.
            mPlayer = getPlayer(context);
            instance = new ExoPlayerManager(context);
            instance.iptvSettings = new IptvSettings(context);
            instance.databaseManager = DatabaseManager.getInstance(context);
            // A listener that ignores every event, so the forwarding code never meets a null
            // listener until a caller replaces it.
            instance.setPlayerListener(new PlayerListener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {}

                @Override
                public void onPlayerError(PlaybackException error) {}

                @Override
                public void onReady() {}

                @Override
                public void onEnded() {}

                @Override
                public void onIdle() {}

                @Override
                public void onBuffering() {}

                @Override
                public void onTracksChanged(Tracks tracks) {}

                @Override
                public void onBandwidthChanged(long bandwidthBitsPerSecond) {}
            });
        }
        return instance;
    }

    private String getUrl(int streamId, String extension, String streamType) {
        // The retry count restarts only when a different id is asked for; the reloads in
        // onPlayerError pass the same id, so they keep counting.
        if (streamId != this.streamId) errorReloads = 0;
        this.streamId = streamId;
        this.extension = extension;
        // The fields are set before the preference write, because saveCurrentChannelToPrefs checks
        // the streamType just stored here.
        this.streamType = streamType;

        // Salvar ID do canal atual para navegação entre tabs
        saveCurrentChannelToPrefs(streamId);

        // No separator is added between the server URL and the type, so the setting must supply
        // it. For example, type "movie", user U, password P, id 42 and extension "mp4" give the
        // server URL followed by "movie/U/P/42.mp4".
        return iptvSettings.getServerUrl() + streamType + "/" + iptvSettings.getUsername() + "/" + iptvSettings.getPassword() + "/" + streamId + "." + extension;
    }

    // Sistema de salvamento de progresso
    private void startSaveWatchProgress() {
        // Only the first save is delayed; each later one is scheduled by saveRunnable itself.
        handler.postDelayed(saveRunnable, SAVE_INTERVAL_MS);
    }

    private void stopSaveWatchProgress() {
        handler.removeCallbacks(saveRunnable);
    }

    /**
     * Salva ID do canal atual para navegação entre tabs
     */
    private void saveCurrentChannelToPrefs(int streamId) {
        // Ids of zero or below are not written, and nothing is stored before a Context exists.
        if (mContext == null || streamId <= 0) {
            return;
        }

        // Salvar ID do canal apenas para LIVE streams
        if ("live".equals(streamType)) {
            try {
                // Written asynchronously with apply, so the value may reach disk after this method
                // returns.
                SharedPreferences prefs = mContext.getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE);
                prefs.edit()
                        .putInt("last_channel_id", streamId)
                        .apply();

                Log.d(TAG, "📱 Saved current channel ID to prefs: " + streamId);
            } catch (Exception e) {
                Log.e(TAG, "Error saving channel ID to preferences", e);
            }
        }
    }

    /**
     * Remove o ID do canal das SharedPreferences quando player é fechado
     */
    private void clearCurrentChannelFromPrefs() {
        // Only a live stream clears the entry: the id becomes -1 rather than being removed, and
        // the saved URL is deleted.
        if (mContext == null) {
            return;
        }

        // Remover ID do canal atual se for LIVE stream
        if ("live".equals(streamType)) {
            try {
                SharedPreferences prefs = mContext.getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE);
                prefs.edit()
                        .putInt("last_channel_id", -1)
                        .remove("last_stream_url") // Limpar também a URL
                        .apply();

                Log.d(TAG, "📱 Cleared current channel ID from prefs");
            } catch (Exception e) {
                Log.e(TAG, "Error clearing channel ID from preferences", e);
            }
        }
    }

    /**
     * Salva URL atual para navegação entre tabs
     */
    private void saveStreamUrlToPrefs(String streamUrl) {
        // Unlike the channel id, the URL is stored for every stream type, live or not.
        if (mContext == null || streamUrl == null) {
            return;
        }

        try {
            SharedPreferences prefs = mContext.getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE);
            prefs.edit()
                    .putString("last_stream_url", streamUrl)
                    .apply();

            Log.d(TAG, "📱 Saved current stream URL to prefs");
        } catch (Exception e) {
            Log.e(TAG, "Error saving stream URL to preferences", e);
        }
    }


    private void saveWatchProgress() {
        // Live streams and streams without a positive id have no resumable position, so nothing is
        // written for them.
        if (streamType == null || streamType.isEmpty() || "live".equals(streamType) || streamId <= 0) {
            return;
        }

        long currentPosition = getCurrentPosition();
        long duration = getDuration();

        // ExoPlayer reports an unknown duration as a negative constant, and these getters return 0
        // with no player, so both cases skip the save.
        if (currentPosition <= 0 || duration <= 0) {
            return;
        }

        // Se estiver nos últimos 2 minutos, marcar como concluído
        if (currentPosition >= duration - (2 * 60 * 1000)) {
            // For a 3,600,000 ms stream the cutoff is 3,480,000 ms, so a position of 3,490,000 ms
            // marks it completed and a position of 3,000,000 ms saves normally.
            markAsCompleted();
            return;
        }

        // Salvar progresso normal
        new Thread(() -> {
            // Position and duration are read on the calling thread before this thread starts, and
            // only the database write runs in the background.
            try {
                WatchProgress progress = new WatchProgress(
                        streamId,
                        currentPosition,
                        duration,
                        System.currentTimeMillis(),
                        false
                );
                databaseManager.getDatabase().watchProgressDao().insertOrUpdate(progress);


            } catch (Exception e) {
                Log.e(TAG, "❌ REGULAR SAVE DEBUG - Error saving watch progress", e);
            }
        }).start();
    }

    /**
     * Stores the stream as finished, with the position equal to the given duration.
     */
    public void markAsCompleted(long duration) {
        if (databaseManager == null || streamId <= 0) {
            return;
        }

        // The id is copied now, so the background write uses the stream current at the call even
        // if play switches streams first.
        int streamId = this.streamId;
        new Thread(() -> {
            try {
                WatchProgress progress = new WatchProgress(
                        streamId,
                        duration,
                        duration,
                        System.currentTimeMillis(),
                        true
                );
                databaseManager.getDatabase().watchProgressDao().insertOrUpdate(progress);

            } catch (Exception e) {
                Log.e(TAG, "Error marking as completed: " + e.getMessage());
            }
        }).start();
    }

    @Override
    @Deprecated
    public void markAsCompleted() {
        // Deprecated - use markAsCompleted(long) instead
        new Handler(Looper.getMainLooper()).post(() -> {
            // Posted to the main looper, so the duration is read from the player there before the
            // background write starts.
            try {
                long duration = getDuration();
                markAsCompleted(duration);
            } catch (Exception e) {
                Log.e(TAG, "Error in deprecated markAsCompleted(): " + e.getMessage());
            }
        });
    }

    /**
     * Força a liberação do ExoPlayer com cleanup completo
     */
    public void forceReleasePlayer() {
        // Unlike releasePlayer, this ignores the fullscreen flag and releases unconditionally.
        Log.d(TAG, "🔄 Force releasing ExoPlayer");
        
        // Parar todos os handlers
        stopSaveWatchProgress();
        
        if (mPlayer != null) {
            try {
                // Não parar o player, ir direto para release
                mPlayer.release();
                Log.d(TAG, "✅ ExoPlayer force released successfully");
            } catch (Exception e) {
                Log.e(TAG, "❌ Exception force releasing ExoPlayer: " + e.getMessage(), e);
            } finally {
                // Cleared in finally, so a release that throws still leaves no player reference
                // behind.
                mPlayer = null;
            }
        }
        
        // SEMPRE limpar o PlayerView, mesmo se mPlayer já era null
        if (mPlayerView != null) {
            try {
                // Desconectar PlayerView para evitar referências órfãs
                mPlayerView.setPlayer(null);
            } catch (Exception e) {
                Log.e(TAG, "❌ Exception clearing PlayerView: " + e.getMessage(), e);
            }
        }
        
        // Limpar ID do canal atual das SharedPreferences se for LIVE stream
        clearCurrentChannelFromPrefs();
        
        // Limpar estado de fullscreen se estiver em transição
        goingToFullscreen = false;
        // The fullscreen state is reset here, so a pending delayed reset cannot fire after the
        // forced release.
        fullscreenStartTime = 0;
        fullscreenHandler.removeCallbacks(fullscreenRunnable);
        // Also removes the delayed lambda posted by cancelLifecycle(false), which removeCallbacks
        // with fullscreenRunnable cannot match.
        fullscreenHandler.removeCallbacksAndMessages(null);
    }
    
    /**
     * Verifica se o player está em um estado órfão (mPlayer tocando mas mPlayerView.getPlayer() é null)
     */
    public boolean isPlayerOrphaned() {
        // True only when a player exists, is actually playing and no view holds it; a paused
        // player without a view does not count.
        return mPlayer != null && (mPlayerView == null || mPlayerView.getPlayer() == null) && mPlayer.isPlaying();
    }
    
    /**
     * Método de segurança para ser chamado periodicamente ou em eventos críticos
     */
    public void performSafetyCheck() {
        if (isPlayerOrphaned()) {
            Log.w(TAG, "🚨 Safety check detected orphaned player, forcing release");
            forceReleasePlayer();
        }
    }

    protected MediaSource getMediaSource(String url) {
        // The checks are plain substring tests on the whole URL, and "m3u8" is tested first. So
        // "42.m3u8" builds an HLS source, "42.ts" a progressive one, and "42.mp4" falls through to
        // the default factory, which infers the format.
        if (url.contains("m3u8")) {
            return new HlsMediaSource
                    .Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(url));
        } else if (url.contains("ts")) {
            return new ProgressiveMediaSource
                    .Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(url));

        } else {
            return new DefaultMediaSourceFactory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(url));
        }
    }

    private ExoPlayerManager(Context context) {
        this.mContext = context;
    }

    @Override
    public void play(int streamId, String extension, String streamType) {
        // Goes through getUrl, so the stream fields, the retry counter and the stored channel id
        // are all updated before playback starts.
        String url = getUrl(streamId, extension, streamType);
        play(url);
    }

    /**
     * Steps run in a fixed order: save the URL, notify the server of the channel change, build the
     * data source factory, then either reuse or rebuild the player.
     */
    @Override
    public void play(String streamUrl) {
        // Salvar URL atual para navegação entre tabs
        saveStreamUrlToPrefs(streamUrl);
        
        // Clear old connections
        resetConnections();

        if (!"live".equals(streamType)) {
            // On-demand streams read through the shared media cache, while live streams below use
            // a plain OkHttp client with 10-second connect and read timeouts.
            MediaCacheManager mediaCacheManager = MediaCacheManager.getInstance(mContext);
            dataSourceFactory = new OptimizedDataSourceFactory(mContext, (SimpleCache) mediaCacheManager.getCache(), getUserAgent());
        } else {
            // Data source for live streams
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .followRedirects(true)
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(10L, TimeUnit.SECONDS)
                    .build();
            dataSourceFactory = new OkHttpDataSource.Factory(okHttpClient).setUserAgent(getUserAgent());
        }

        // Em transição para fullscreen, reaproveitar o player existente
        if (this.goingToFullscreen && mPlayer != null) {
            // Fullscreen reuse keeps the listeners already attached to this player and adds none,
            // so none are stacked on it.
            mPlayer.setMediaSource(getMediaSource(streamUrl));
            mPlayer.prepare();
            if (!mPlayer.isPlaying()) mPlayer.play();
            return;
        }

        // Every other call releases the old player, builds a new one and attaches one fresh set of
        // listeners, so each player carries exactly one set.
        resetPlayer();
        this.setErrorListener();

        mPlayer.setMediaSource(getMediaSource(streamUrl));
        mPlayer.prepare();
        mPlayer.play();

    }

    @Override
    public void seekTo(long positionMs) {
        if (mPlayer != null) {
            mPlayer.seekTo(positionMs);
        }
    }

    /**
     * -99 means no position is pending; any value above zero is sought once playback resumes.
     */
    private long seekToError = -99;
    /**
     * Reloads after errors since the stream was last ready, or since another stream id was asked
     * for; MAX_ERROR_RELOADS of them in a row, as HomeFragment's MAX_RETRY_ATTEMPTS.
     */
    private int errorReloads = 0;
    private static final int MAX_ERROR_RELOADS = 10;

    /**
     * Called once per player built in play. Players rebuilt by the lifecycle methods through
     * resetPlayer get none of these listeners until the next play.
     */
    private void setErrorListener() {
        mPlayer.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.Listener.super.onIsPlayingChanged(isPlaying);
                // After an on-demand error at 754,000 ms, the reload starts from zero and the
                // first switch to playing seeks to 754,000 ms and clears the marker. A marker of 0
                // is never sought.
                if (isPlaying && seekToError > 0) {
                    seekTo(seekToError);
                    seekToError = -99;
                }

                // Controle de progresso
                if (!"live".equals(streamType)) {
                    // Starting and stopping the periodic save on every play or pause edge means
                    // progress is only written while the stream is actually playing.
                    if (isPlaying) {
                        startSaveWatchProgress();
                    } else {
                        stopSaveWatchProgress();
                    }
                } else {
                    // A live stream that stops while ready and meant to play reloads the channel
                    // by id. A pause or a rebuffer holds, and the end and errors reload in their
                    // own callbacks.
                    if (!isPlaying && mPlayer != null && mPlayer.getPlayWhenReady()
                            && mPlayer.getPlaybackState() == Player.STATE_READY) {
                        // Reloads through getUrl with the same id, so errorReloads is not reset by
                        // this path.
                        play(streamId, extension, streamType);
                    }
                }

                if (mPlayerListener != null) {
                    mPlayerListener.onIsPlayingChanged(isPlaying);
                }
            }

            @Override
            public void onTracksChanged(@NonNull Tracks tracks) {
                Player.Listener.super.onTracksChanged(tracks);
                // Tracks, buffering, ready, ended and bandwidth events are forwarded without null
                // checks and depend on the listener installed in getInstance.
                mPlayerListener.onTracksChanged(tracks);
            }


            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Player.Listener.super.onPlaybackStateChanged(playbackState);
                if (playbackState == Player.STATE_BUFFERING) {
                    mPlayerListener.onBuffering();

                } else if (playbackState == Player.STATE_READY) {
                    // A stream that reaches READY gets a fresh budget of reloads for its later
                    // errors.
                    errorReloads = 0;
                    mPlayerListener.onReady();

                } else if (playbackState == Player.STATE_ENDED) {
                    mPlayerListener.onEnded();

                    // Reiniciar live streams quando terminam
                    if ("live".equals(streamType) && streamId > 0) {
                        // An on-demand stream that ends is only reported; its periodic save has
                        // already stopped through onIsPlayingChanged.
                        play(streamId, extension, streamType);
                    }
                }
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                // The listener always hears the error, even when the reload budget has run out.
                mPlayerListener.onPlayerError(error);
                // A stream that keeps failing is left stopped once the reloads run out
                if (++errorReloads > MAX_ERROR_RELOADS) return;

                if ("live".equals(streamType) && streamId > 0) {
                    // Live reloads alternate formats: "ts" switches to "m3u8", and any other
                    // extension switches to "ts". So "mp4" goes to "ts", then "m3u8", then "ts"
                    // again.
                    if ("ts".equals(extension)) {
                        play(streamId, "m3u8", streamType);
                    } else {
                        play(streamId, "ts", streamType);
                    }
                } else {
                    // The position is taken before stop, which can reset what the player reports;
                    // it is then restored in onIsPlayingChanged.
                    seekToError = mPlayer.getCurrentPosition();
                    stopSaveWatchProgress();
                    if (mPlayer != null) mPlayer.stop();
                    play(streamId, extension, streamType);
                }

            }
        });

        mPlayer.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
                AnalyticsListener.super.onBandwidthEstimate(eventTime, totalLoadTimeMs, totalBytesLoaded, bitrateEstimate);
                // Passes on the bitrate estimate in bits per second from the player's bandwidth
                // meter.
                mPlayerListener.onBandwidthChanged(bitrateEstimate);
            }
        });
    }

    private String getUserAgent() {
        // A fixed user agent string, sent by both the cached and the live data sources.
        return "com.bnii.app/4.14.4";
    }

    /**
     * Sends a fire-and-forget changeChannel request whose response and failure are both ignored;
     * playback does not wait for it.
     */
    private void resetConnections() {
        // The API client and auth manager are built lazily on first use, from the stored server
        // URL and the singleton's Context.
        if (api == null) api = ApiManager.getXtreamApi(iptvSettings.getServerUrl(), mContext);
        if (authManager == null) authManager = new UnifiedAuthenticationManager(mContext);
        try {
            Map<String, String> authMap = authManager.getMiddlewareAuthData();
            api.changeChannel(iptvSettings.getUsername(), iptvSettings.getPassword(), authMap).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {}
                @Override
                public void onFailure(Call<Void> call, Throwable t) {}
            });
        } catch (Exception e) {
            // Any exception while getting auth data or queuing the call is rethrown unchecked, so
            // it leaves play before any data source or player is set up.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns early during a fullscreen transition that still has a player; otherwise the old
     * player is fully released before the new one is built.
     */
    private void resetPlayer() {
        // Não recriar player se estamos indo para fullscreen
        if (this.goingToFullscreen && mPlayer != null) {
            return;
        }
        
        // Clear old player with proper cleanup
        releasePlayerSynchronously();
        
        // Create new player
        mPlayer = getPlayer(mContext);
        
        // Reconnect PlayerView if it exists
        if (mPlayerView != null) {
            // Reattaches the kept view; setPlayerView also calls play, which sets the new player
            // to start as soon as it has media.
            this.setPlayerView(mPlayerView);
        }
    }

    /**
     * Hands back the existing player untouched if one is set, so only a release, which nulls the
     * field, leads to a new build.
     */
    private static ExoPlayer getPlayer(Context context) {
        // Retorna player existente se já existir
        if (mPlayer != null) {
            return mPlayer;
        }

        DefaultRenderersFactory renderersFactory = createRenderersFactory(context);
        mPlayer = new ExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(new DefaultTrackSelector(context))
                .build();
        return mPlayer;
    }

    private static DefaultRenderersFactory createRenderersFactory(Context context) {
        // One factory serves every player, so the subtitle delay set on it outlives player rebuilds.
        if (renderersFactory == null) {
            renderersFactory = new DelayedRenderersFactory(context);
            // With PREFER mode, extension renderers are chosen ahead of the platform decoders when
            // both can handle a format.
            renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        }
        return renderersFactory;
    }

    /**
     * Gives access to the shared factory, for example to adjust its subtitle delay; it is null
     * after clearInstance until the next player is built.
     */
    public DelayedRenderersFactory getRenderersFactory() {
        return renderersFactory;
    }

    public ExoPlayer getExoPlayer() {
        return mPlayer;
    }

    /**
     * The view must be a PlayerView, since it is cast without a check. The old view is detached
     * first, so only one view shows the player at a time.
     */
    @Override
    public void setPlayerView(View view) {
        // Disconnect old PlayerView to avoid orphaned references
        if (mPlayerView != null) {
            mPlayerView.setPlayer(null);
        }
        
        // Set new PlayerView
        mPlayerView = (PlayerView) view;
        
        // Connect to current player if it exists
        if (mPlayer != null) {
            mPlayerView.setPlayer(mPlayer);
        }
        
        // Apply configuration
        mPlayerView.setKeepContentOnPlayerReset(true);
        // Keeps the last frame on screen while the player resets and hides the built-in controls,
        // leaving control to the app's own UI.
        mPlayerView.setUseController(false);
        
        // Start playing
        this.play();
    }

    @Override
    public void setPlayerListener(PlayerListener playerListener) {
        mPlayerListener = playerListener;
    }

    @Override
    public void release() {
        releasePlayer();
    }

    @Override
    public void play() {
        if (mPlayer != null) {
            mPlayer.play();
        }
    }

    @Override
    public List<Tracks.Group> getTrackGroups() {
        if (mPlayer != null) {
            Tracks tracks = mPlayer.getCurrentTracks();
            // Copies the groups into a new list; with no player, an empty list is returned instead
            // of null.
            List<Tracks.Group> trackGroups = new ArrayList<>();
            for (Tracks.Group group : tracks.getGroups()) {
                trackGroups.add(group);
            }
            return trackGroups;
        }
        return Collections.emptyList();
    }

    /**
     * Skipped entirely while a fullscreen transition is flagged, so the player and the saved
     * channel survive the move.
     */
    protected void releasePlayer() {
        // Não liberar quando vai para fullscreen
        if (this.goingToFullscreen) {
            return;
        }
        stopSaveWatchProgress();
        
        // The view reference is kept, so resetPlayer or setPlayerView can reattach it later; the
        // saved channel is cleared only when a player was actually released.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            // Disconnect PlayerView but don't clear the instance
            if (mPlayerView != null) {
                mPlayerView.setPlayer(null);
            }
            
            // Limpar ID do canal atual das SharedPreferences se for LIVE stream
            clearCurrentChannelFromPrefs();
        }
    }

    /**
     * Limpa a instância singleton completamente.
     * Deve ser chamado quando o player é destruído completamente.
     */
    public static void clearInstance() {
        // If fullscreen is flagged, releasePlayer does nothing, so the static player survives and
        // getPlayer hands it to the next instance.
        if (instance != null) {
            instance.releasePlayer();
            instance = null;
            // The next player gets a factory built with the next caller's context
            renderersFactory = null;
        }
    }

    /**
     * Libera o player e aguarda um pequeno intervalo antes de retornar.
     * Usado internamente quando precisa recriar o player.
     */
    private void releasePlayerSynchronously() {
        // Não liberar quando vai para fullscreen
        if (this.goingToFullscreen) {
            return;
        }
        
        // The field is cleared before release, so anything reading mPlayer afterwards, including
        // the null-guarded delayed checks, treats the player as gone.
        if (mPlayer != null) {
            ExoPlayer playerToRelease = mPlayer;

            // Remover referência imediatamente
            mPlayer = null;
            
            // Disconnect PlayerView
            if (mPlayerView != null) {
                mPlayerView.setPlayer(null);
            }
            
            playerToRelease.release();
            
            // Give a small window for cleanup
            try {
                // Blocks the calling thread for 100 ms after release, and restores the interrupt
                // flag if the sleep is cut short.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    public long getDuration() {
        if (mPlayer != null) {
            return mPlayer.getDuration();
        }
        // Returns 0 with no player, which saveWatchProgress treats as nothing to save.
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        if (mPlayer != null) {
            return mPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    @Override
    public void onStart() {
        // API 24 and later resume in onStart, older versions in onResume. This matches onPause and
        // onStop, which release the player only on API 23 and below, so a player is rebuilt only
        // when none is left; a working one keeps its stream.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // A surviving player is left alone, so its stream keeps going; only a missing one is
            // rebuilt, without media or listeners.
            if (mPlayer == null) resetPlayer();
            if (mPlayerView != null)
                mPlayerView.onResume();
        }
    }

    @Override

    public void onResume() {
        // On API 23 and below the player was released in onPause or onStop, so it is always
        // rebuilt here; on newer versions only a missing player is rebuilt.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || mPlayer == null) {
            resetPlayer();
            if (mPlayerView != null)
                mPlayerView.onResume();
        }
    }
    @Override

    public void onPause() {
        // NÃO liberar ExoPlayer em dispositivos ≥ Android 7
        if (goingToFullscreen) {
            Log.d(TAG, "🚀 onPause: Skipping release - going to fullscreen");
            return;
        }
        
        Log.d(TAG, "⏸️ onPause: Saving progress and pausing PlayerView only");
        
        // Parar e salvar progresso
        stopSaveWatchProgress();
        // The periodic save is stopped, then one final save runs, so the position at the moment of
        // pausing is kept.
        saveWatchProgress();
        
        // Apenas pausar PlayerView (sem desconectar player)
        if (mPlayerView != null) {
            mPlayerView.onPause();
        }
        
        // Em Android ≤ 6, liberar player
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Log.d(TAG, "📱 API ≤ 23: Releasing ExoPlayer due to old Android version");
            if (mPlayer != null) {
                // This release neither detaches the view nor clears the saved channel, unlike
                // releasePlayer.
                mPlayer.release();
                mPlayer = null;
            }
        } else {
            Log.d(TAG, "📱 API > 23: Keeping ExoPlayer alive, only pausing PlayerView");
        }
    }


    @Override
    public void onStop() {
        // NÃO liberar ExoPlayer em dispositivos ≥ Android 7
        if (goingToFullscreen) {
            Log.d(TAG, "🚀 onStop: Skipping release - going to fullscreen");
            return;
        }
        
        Log.d(TAG, "⏹️ onStop: Saving progress and pausing PlayerView only");
        
        // Parar progresso
        stopSaveWatchProgress();
        
        // Apenas pausar PlayerView (sem desconectar player)
        if (mPlayerView != null) {
            // Unlike onPause, progress is not written here; only the periodic save is stopped.
            mPlayerView.onPause();
        }
        
        // Em Android ≤ 6, liberar player
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Log.d(TAG, "📱 API ≤ 23: Releasing ExoPlayer due to old Android version");
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        } else {
            Log.d(TAG, "📱 API > 23: Keeping ExoPlayer alive, only pausing PlayerView");
        }
    }

    /**
     * Clears earlier overrides of this type, makes sure the type is enabled, then adds the new
     * override in a single parameter update.
     */
    @Override
    public void setTrackSelectionOverride(int trackType, TrackSelectionOverride override) {
        if (mPlayer != null) {
            Log.d(TAG, "=== APLICANDO OVERRIDE DE TRACK ===");
            Log.d(TAG, "Tipo de track: " + trackType);
            Log.d(TAG, "Override: " + override);
            
            // Aplicar override e garantir que o track type específico não está desabilitado
            TrackSelectionParameters parameters = mPlayer.getTrackSelectionParameters()
                    .buildUpon()
                    .clearOverridesOfType(trackType) // Remove override anterior
                    .setTrackTypeDisabled(trackType, false) // Garantir que não está desabilitado
                    .addOverride(override) // Aplica novo override
                    .build();
            
            mPlayer.setTrackSelectionParameters(parameters);
            
            Log.d(TAG, "✅ Override aplicado com sucesso");
            
            // Verificação pós-aplicação
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // Runs 500 ms later against whatever player is current then, and only logs the
                // selected tracks of this type.
                if (mPlayer != null) {
                    Tracks tracks = mPlayer.getCurrentTracks();
                    if (tracks != null) {
                        for (Tracks.Group group : tracks.getGroups()) {
                            if (group.getType() == trackType) {
                                for (int i = 0; i < group.length; i++) {
                                    if (group.isTrackSelected(i)) {
                                        Format format = group.getTrackFormat(i);
                                        Log.d(TAG, "🔍 Verificação pós-override - Faixa ativa: tipo=" + trackType + ", índice=" + i + ", idioma=" + format.language + ", canais=" + format.channelCount);
                                    }
                                }
                            }
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * Disables the whole track type rather than deselecting tracks, so no track of it plays until
     * an override or change re-enables it.
     */
    @Override
    public void clearTrackSelections(int trackType) {
        if (mPlayer != null) {
            Log.d(TAG, "=== DESABILITANDO FAIXAS ===");
            Log.d(TAG, "Tipo de track: " + trackType);
            
            // Desabilitar o track type completamente
            TrackSelectionParameters parameters = mPlayer.getTrackSelectionParameters()
                    .buildUpon()
                    .clearOverridesOfType(trackType)
                    .setTrackTypeDisabled(trackType, true) // Desabilita o track type
                    .build();
            mPlayer.setTrackSelectionParameters(parameters);
            
            Log.d(TAG, "✅ Faixas desabilitadas com sucesso");
            
            // Verificação pós-desabilitação
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (mPlayer != null) {
                    Tracks tracks = mPlayer.getCurrentTracks();
                    if (tracks != null) {
                        boolean hasActiveTrack = false;
                        for (Tracks.Group group : tracks.getGroups()) {
                            if (group.getType() == trackType) {
                                for (int i = 0; i < group.length; i++) {
                                    if (group.isTrackSelected(i)) {
                                        hasActiveTrack = true;
                                        break;
                                    }
                                }
                            }
                        }
                        Log.d(TAG, "🔍 Verificação pós-desabilitação - Tem faixa ativa: " + hasActiveTrack);
                    }
                }
            }, 500);
        }
    }

    @Override
    public Tracks getCurrentTracks() {
        if (mPlayer != null) {
            return mPlayer.getCurrentTracks();
        }
        return null;
    }

    /**
     * The index -888 with the text type disables subtitles; any other pair selects that track of
     * the group.
     */
    public void changeTrack(TrackGroup trackGroup, int trackIndex, int trackType) {
        if (mPlayer == null) {
            Log.e(TAG, "Player não inicializado para changeTrack");
            return;
        }

        Log.d(TAG, "=== CHANGE TRACK (Lógica do exemplo funcional) ===");
        Log.d(TAG, "TrackGroup: " + trackGroup);
        Log.d(TAG, "TrackIndex: " + trackIndex);
        Log.d(TAG, "TrackType: " + trackType);

        try {
            // Código especial -888 desabilita legendas
            if (trackType == C.TRACK_TYPE_TEXT && trackIndex == -888) {
                // This path only disables text and leaves existing text overrides in place, so
                // they apply again once text is re-enabled.
                TrackSelectionParameters parameters = mPlayer.getTrackSelectionParameters()
                        .buildUpon()
                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                        .build();
                mPlayer.setTrackSelectionParameters(parameters);
                Log.d(TAG, "✅ Legendas desabilitadas com código especial -888");
            } else {
                TrackSelectionOverride override = new TrackSelectionOverride(trackGroup, trackIndex);
                // setOverrideForType replaces any override of the override group's own type;
                // trackType is used only to re-enable that type.
                TrackSelectionParameters parameters = mPlayer.getTrackSelectionParameters()
                        .buildUpon()
                        .setOverrideForType(override)
                        .setTrackTypeDisabled(trackType, false)
                        .build();
                mPlayer.setTrackSelectionParameters(parameters);
                Log.d(TAG, "✅ Faixa selecionada com setOverrideForType");
                
                // Verificação pós-aplicação
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    verifyTrackSelection(trackType, trackIndex);
                }, 500);
            }
            
        } catch (Exception e) {
            Log.e(TAG, "❌ Erro ao aplicar changeTrack", e);
        }
    }

    // Verificar se a faixa foi aplicada corretamente
    private void verifyTrackSelection(int trackType, int expectedTrackIndex) {
        // Compares group-local indices, so with several groups of one type, a selected track in
        // another group at a different index is logged as a mismatch.
        if (mPlayer != null) {
            Tracks tracks = mPlayer.getCurrentTracks();
            if (tracks != null) {
                boolean foundActiveTrack = false;
                for (Tracks.Group group : tracks.getGroups()) {
                    if (group.getType() == trackType) {
                        for (int i = 0; i < group.length; i++) {
                            if (group.isTrackSelected(i)) {
                                Log.d(TAG, "🔍 Verificação - Faixa ativa encontrada: índice=" + i + ", esperado=" + expectedTrackIndex);
                                if (i == expectedTrackIndex) {
                                    Log.d(TAG, "✅ Verificação bem-sucedida - Faixa correta ativa");
                                } else {
                                    Log.w(TAG, "⚠️ Verificação - Faixa ativa diferente da esperada");
                                }
                                foundActiveTrack = true;
                            }
                        }
                    }
                }
                if (!foundActiveTrack) {
                    Log.w(TAG, "⚠️ Verificação - Nenhuma faixa ativa encontrada para o tipo " + trackType);
                }
            }
        }
    }

    // Método específico para desabilitar legendas com código especial
    public void disableSubtitlesWithSpecialCode() {
        // Does the same as the -888 branch of changeTrack, followed by a delayed check that only
        // logs.
        if (mPlayer == null) {
            Log.e(TAG, "Player não inicializado para disableSubtitlesWithSpecialCode");
            return;
        }

        Log.d(TAG, "=== DESABILITANDO LEGENDAS (Código especial -888) ===");

        try {
            // Desabilitar completamente o tipo TEXT
            TrackSelectionParameters parameters = mPlayer.getTrackSelectionParameters()
                    .buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                    .build();
            mPlayer.setTrackSelectionParameters(parameters);
            
            Log.d(TAG, "✅ Legendas desabilitadas com código especial");
            
            // Verificação pós-aplicação
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (mPlayer != null) {
                    Tracks tracks = mPlayer.getCurrentTracks();
                    if (tracks != null) {
                        boolean hasActiveSubtitle = false;
                        for (Tracks.Group group : tracks.getGroups()) {
                            if (group.getType() == C.TRACK_TYPE_TEXT) {
                                for (int i = 0; i < group.length; i++) {
                                    if (group.isTrackSelected(i)) {
                                        hasActiveSubtitle = true;
                                        break;
                                    }
                                }
                            }
                        }
                        Log.d(TAG, "🔍 Verificação desabilitação - Tem legenda ativa: " + hasActiveSubtitle);
                    }
                }
            }, 500);
            
        } catch (Exception e) {
            Log.e(TAG, "❌ Erro ao desabilitar legendas", e);
        }
    }

    @Override
    public int getPlaybackState() {
        if (mPlayer != null) {
            return mPlayer.getPlaybackState();
        }
        // With no player, this reports idle rather than throwing.
        return Player.STATE_IDLE;
    }


    @Override
    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    // Controle de transição para fullscreen
    private boolean goingToFullscreen = false;
    /**
     * Holds the time cancelLifecycle(true) was called; 0 means no transition is being timed.
     */
    private long fullscreenStartTime = 0;
    private Handler fullscreenHandler = new Handler(Looper.getMainLooper());
    private Runnable fullscreenRunnable = new Runnable() {
        @Override
        public void run() {
            goingToFullscreen = false;
            fullscreenStartTime = 0;
            fullscreenHandler.removeCallbacks(this);
            
            // Safety check: se o player ficou sem PlayerView, forçar release
            if (mPlayer != null && (mPlayerView == null || mPlayerView.getPlayer() == null)) {
                Log.w(TAG, "🚨 Safety check: Player running without PlayerView, forcing release");
                forceReleasePlayer();
            }
        }
    };

    @Override
    public boolean needCancelLifecycle() {
        // True from cancelLifecycle(true) until the matching reset, and throughout that time the
        // lifecycle methods skip their release and pause work.
        return goingToFullscreen;
    }

    @Override
    public void cancelLifecycle(boolean cancel) {
        Log.d(TAG, "🔄 cancelLifecycle called: " + cancel + " (previous: " + goingToFullscreen + ")");
        
        // Starting a transition cancels any pending delayed reset, so the exit of an earlier
        // transition cannot end this one.
        if (cancel) {
            // Entrando em fullscreen - marcar imediatamente; a delayed reset from an earlier exit
            // must not end this transition
            fullscreenHandler.removeCallbacksAndMessages(null);
            goingToFullscreen = true;
            fullscreenStartTime = System.currentTimeMillis();
            Log.d(TAG, "🚀 Starting fullscreen transition at: " + fullscreenStartTime);
        } else {
            // Saindo de fullscreen - limpar flag imediatamente se não estava em fullscreen
            long currentTime = System.currentTimeMillis();
            // When no start was recorded, this difference equals the current clock value, so the
            // first branch is taken.
            long timeDiff = currentTime - fullscreenStartTime;
            
            // A flag older than 2,000 ms is cleared at once. A newer one is cleared 2,500 ms after
            // the start: an exit at 800 ms posts a reset delayed by 1,700 ms.
            if (fullscreenStartTime == 0 || timeDiff > 2000) {
                // Não estava em fullscreen ou faz muito tempo - limpar imediatamente
                goingToFullscreen = false;
                fullscreenStartTime = 0;
                Log.d(TAG, "✅ Reset fullscreen flag after " + timeDiff + "ms");
            } else {
                // Aguardar até 2.5 segundos após o início da transição
                Log.d(TAG, "⏳ Delaying fullscreen reset - only " + timeDiff + "ms passed");
                // This lambda is its own Runnable, so removeCallbacks(fullscreenRunnable) does not
                // match it; removeCallbacksAndMessages(null) in forceReleasePlayer and in a new
                // cancelLifecycle(true) cancels it.
                fullscreenHandler.postDelayed(() -> {
                    // Clears the flag only; it does not run the player-without-view check.
                    goingToFullscreen = false;
                    fullscreenStartTime = 0;
                    Log.d(TAG, "✅ Delayed reset of fullscreen flag completed");
                }, 2500 - timeDiff);
            }
        }
    }
}

package com.example.unitv.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.VerticalGridView;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.ui.PlayerView;

import com.example.unitv.R;
import com.example.unitv.api.ApiManager;
import com.example.unitv.auth.UnifiedAuthenticationManager;
import com.example.unitv.db.AppDatabase;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.Category;
import com.example.unitv.model.EpgEvent;
import com.example.unitv.model.LiveStream;
import com.example.unitv.repository.HomeContentRepository;
import com.example.unitv.ui.MainActivityCallbacks;
import com.example.unitv.ui.components.players.ExoPlayerManager;
import com.example.unitv.ui.components.players.PlayerListener;
import com.example.unitv.ui.filter.FilterActivity;
import com.example.unitv.ui.historico.HistoricoFavoritosActivity;
import com.example.unitv.ui.search.SearchHomeActivity;
import com.example.unitv.ui.tvplayer.TvPlayerActivity;
import com.example.unitv.util.EpgHelper;
import com.example.unitv.util.GlideRetryHelper;
import com.example.unitv.util.IptvSettings;
import com.example.unitv.util.PersistentCacheManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen with a single-column channel list and a mini-player. The last channel watched is
 * stored under "last_channel_id" in the "unitv_prefs" preferences. Every load path, the player and
 * focus restore read that key to decide what to play and where to focus.
 */
public class HomeFragment extends Fragment implements PlayerListener {
    
    // Constants for pagination
    private static final int PAGE_SIZE = 50;
    private static final int INITIAL_PAGE_SIZE = 20;
    private static final String TAG = "HomeFragment";
    private static final int PAGINATION_DELAY_MS = 150; // Delay between page loads
    private static final long CACHE_INIT_THROTTLE_MS = 2000; // Throttle cache init to max once per 2s
    /**
     * Static, so the throttle is shared by every HomeFragment instance in the process. A recreated
     * fragment inside the 2 s window skips initializeSmartCache.
     */
    private static long lastCacheInitTime = 0; // Shared across all instances
    /**
     * Used both as the click debounce in the channel click handlers and as the wait applied by
     * ensurePlayerInitialized after a channel change.
     */
    private static final long INITIALIZATION_DEBOUNCE_MS = 500;
    
    // UI Components
    private VerticalGridView recyclerCanais;
    private LiveStreamAdapter adapter;
    private View menuSuperior;
    private ImageView progressLoadingHome;
    private ImageView loadingListaCanais; // Loading indicator for the channel list
    private FrameLayout tvPlayerNavigationLoading; // Loading shown when navigating to TvPlayerActivity
    private ImageView tvPlayerNavigationLoadingAnimation; // Loading animation view
    
    // Pagination variables
    private int currentOffset = 0;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private boolean hasMorePages = true;
    private boolean isLoadingPrevious = false;
    /**
     * Starts false after every reset, so loadPreviousPage will still try once even at offset 0.
     * That attempt marks this true when it finds nothing above.
     */
    private boolean isFirstPage = false;
    /**
     * Database row offset of canais.get(0) among non-adult channels. loadPreviousPage reads above
     * this, and handleUpKeyPressed checks it.
     */
    private int currentStartOffset = 0;
    private List<LiveStream> canais = new ArrayList<>();
    
    // Anti-throttle
    private long lastPageLoadTime = 0;
    
    // Player variables
    private ExoPlayerManager exoPlayerManager;
    private boolean isFullscreen = false;
    private MainActivityCallbacks mainActivityCallbacks;

    // Track currently playing channel
    private int currentlyPlayingChannelId = -1;

    // Flag to track if we're transitioning to fullscreen
    private boolean isTransitioningToFullscreen = false;

    // Flag para evitar múltiplas inicializações simultâneas
    private boolean isInitializingPlayer = false;
    /**
     * Shared by both click handlers and ensurePlayerInitialized. forceStopPlayer and onDestroy
     * reset it to 0, which lifts the debounce.
     */
    private long lastChannelChangeTime = 0; // Debounce for channel changes
    private long initializationStartTime = 0; // Timestamp when initialization started
    private long lastChannelSwitchTime = 0;
    
    // Player retry variables
    private int currentRetryCount = 0;
    private static final int MAX_RETRY_ATTEMPTS = 10;
    private boolean useM3u8Extension = false; // Start with .ts extension
    private String lastAttemptedUrl = "";
    /**
     * Runs on the main looper, so retry runnables touch fragment fields on the UI thread.
     * onDestroy removes every pending message.
     */
    private Handler retryHandler = new Handler(Looper.getMainLooper());
    
    // Handler for delayed player initialization
    private Handler playerInitHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so onPause, onDestroy and the next ensurePlayerInitialized call can cancel the same
     * runnable.
     */
    private Runnable pendingPlayerInit = null;
    
    // Construtor vazio necessário
    public HomeFragment() {}

    // Construtor com parâmetros
    public HomeFragment(MainActivityCallbacks mainActivityCallbacks) {
        this.mainActivityCallbacks = mainActivityCallbacks;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        recyclerCanais = root.findViewById(R.id.recyclerCanais);
        recyclerCanais.setNumColumns(1); // Single column list
        progressLoadingHome = root.findViewById(R.id.progressLoadingHome);
        loadingListaCanais = root.findViewById(R.id.loadingListaCanais);
        tvPlayerNavigationLoading = root.findViewById(R.id.tvPlayerNavigationLoading);
        tvPlayerNavigationLoadingAnimation = root.findViewById(R.id.tvPlayerNavigationLoadingAnimation);
        
        // Setup adapter with pagination support
        adapter = new LiveStreamAdapter(requireContext(), canais, new LiveStreamAdapter.OnRequestNextPageListener() {
            @Override
            public void onRequestNextPage() {
                // With the complete list loaded, isLastPage is true, so the adapter never triggers
                // loadNextPage here.
                if (!isLoading && !isLastPage && !isLoadingPrevious) {
                    loadNextPage();
                }
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading || isLoadingPrevious;
            }
        }, canal -> {
            // Click handler: switch channel or open TvPlayerActivity
            Context context = getContext();
            if (context == null) return;

            // Debounce: ignore clicks while initializing or within 500ms of the last change
            long currentTime = System.currentTimeMillis();
            // Clicks are dropped while a player is being created, or if they come within 500 ms of
            // the previous accepted click. For example, a click 300 ms after the last one is
            // ignored, and lastChannelChangeTime is not moved.
            if (isInitializingPlayer || (currentTime - lastChannelChangeTime < INITIALIZATION_DEBOUNCE_MS)) {
                return;
            }
            lastChannelChangeTime = currentTime;

            // Generate stream URL
            IptvSettings settings = new IptvSettings(context);
            String server = settings.getServerUrl();
            String username = settings.getUsername();
            String password = settings.getPassword();

            // Path form is server/live/username/password/streamId.ts. Any null setting becomes an
            // empty segment, so the path keeps its shape with empty parts. Example: stream 123
            // ends in "/123.ts".
            String streamUrl = (server != null ? server : "") + "/live/" + 
                        (username != null ? username : "") + "/" + 
                        (password != null ? password : "") + "/" + 
                        canal.getStreamId() + ".ts";

            // Save both channel ID and URL immediately when switching channels
            SharedPreferences prefs = context.getSharedPreferences("unitv_prefs", android.content.Context.MODE_PRIVATE);
            // commit() writes synchronously on the main thread, so both values are stored before
            // the activity starts or the player switches.
            boolean saved = prefs.edit()
                .putInt("last_channel_id", canal.getStreamId())
                .putString("last_stream_url", streamUrl)
                .commit(); // Use commit() for immediate synchronous save
            Log.d(TAG, "Saved channel " + canal.getStreamId() + " and URL: " + saved);

            // Check if this is the same channel that's currently playing
            if (currentlyPlayingChannelId == canal.getStreamId()) {
                // Same channel - navigate to TvPlayerActivity
                Log.d(TAG, "Same channel playing, navigating to TvPlayerActivity with channel: " + canal.getStreamId());
                
                // Show loading animation before navigating
                showTvPlayerNavigationLoading();
                
                // Cancel ExoPlayerManager lifecycle before navigating
                if (exoPlayerManager != null) {
                    // A click on the channel already playing opens it fullscreen. Lifecycle
                    // handlers are cancelled first. isTransitioningToFullscreen is set so that a
                    // stopPlayer call before onResume keeps currentlyPlayingChannelId. onResume
                    // clears the flag again.
                    exoPlayerManager.cancelLifecycle(true);
                }
                
                // Set flag to indicate we're transitioning to fullscreen
                isTransitioningToFullscreen = true;

                Intent intent = new Intent(context, TvPlayerActivity.class);
                intent.putExtra("stream_url", streamUrl);
                intent.putExtra("channel_id", canal.getStreamId());
                startActivity(intent);
                
                // Note: The flag will be reset in onResume when we return from TvPlayerActivity
            } else {
                // Different channel - update mini-player source
                Log.d(TAG, "Switching to different channel - from " + currentlyPlayingChannelId + " to " + canal.getStreamId());
                
                // Stop the current player first
                stopPlayer();
                
                // Small delay before starting the new player
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // stopPlayer has already paused the stream and reset
                    // currentlyPlayingChannelId. This 50 ms delayed start sets the ID again inside
                    // createAndStartPlayer. The highlight below is applied immediately, before the
                    // player starts.
                    createAndStartPlayer(canal, context);
                }, 50);
                
                // Update the currently playing channel in adapter
                adapter.setCurrentlyPlayingChannel(canal.getStreamId());
            }
        }, mainActivityCallbacks);
        
        recyclerCanais.setAdapter(adapter);

        // Ensure the first item gets focus when it's actually laid out
        recyclerCanais.post(() -> {
            // Posted so it runs after the first layout. While the list is still empty, nothing
            // gets focus here; the load paths set focus themselves.
            if (adapter.getItemCount() > 0) {
                View firstChild = recyclerCanais.getLayoutManager().findViewByPosition(0);
                if (firstChild != null) {
                    firstChild.requestFocus();
                }
            }
        });

        // Load channels
        loadInitialChannelsFromCache(recyclerCanais);

        // Setup player container click for fullscreen with channel info
        FrameLayout playerContainer = root.findViewById(R.id.playerContainer);
        playerContainer.setOnClickListener(v -> {
            Context context = getContext();
            if (context == null) return;

            // Get the last saved channel to pass its info
            SharedPreferences prefs = context.getSharedPreferences("unitv_prefs", android.content.Context.MODE_PRIVATE);
            // The container opens fullscreen with the saved channel. If that channel is not in the
            // loaded list, stream_url is sent empty and channel_id is left out.
            int lastChannelId = prefs.getInt("last_channel_id", -1);

            // Find current channel info
            LiveStream currentChannel = null;
            if (lastChannelId != -1) {
                for (LiveStream canal : canais) {
                    if (canal.getStreamId() == lastChannelId) {
                        currentChannel = canal;
                        break;
                    }
                }
            }

            // Generate stream URL for saved channel
            String streamUrl = "";
            if (currentChannel != null) {
                IptvSettings settings = new IptvSettings(context);
                String server = settings.getServerUrl();
                String username = settings.getUsername();
                String password = settings.getPassword();

                streamUrl = (server != null ? server : "") + "/live/" + 
                        (username != null ? username : "") + "/" + 
                        (password != null ? password : "") + "/" + 
                        currentChannel.getStreamId() + ".ts";
            }

            // Cancel ExoPlayerManager lifecycle before navigating
            if (exoPlayerManager != null) {
                exoPlayerManager.cancelLifecycle(true);
            }
            
            // Set flag to indicate we're transitioning to fullscreen
            isTransitioningToFullscreen = true;

            Intent intent = new Intent(context, TvPlayerActivity.class);
            intent.putExtra("stream_url", streamUrl);
            if (currentChannel != null) {
                intent.putExtra("channel_id", currentChannel.getStreamId());
            }
            startActivity(intent);
        });

        // Search, filter and history icon clicks
        ImageView searchIcon = requireActivity().findViewById(R.id.search_icon_home);
        // These icons live in the activity layout, not in this fragment, so they may be absent. A
        // missing icon simply gets no listener.
        if (searchIcon != null) {
            searchIcon.setOnClickListener(v -> {
                Context context = getContext();
                if (context == null) return;

                // Open SearchHomeActivity
                Intent intent = new Intent(context, SearchHomeActivity.class);
                startActivity(intent);
            });
        }
        
        ImageView filterIcon = requireActivity().findViewById(R.id.filter_icon_home);
        if (filterIcon != null) {
            filterIcon.setOnClickListener(v -> {
                Context context = getContext();
                if (context == null) return;
                
                // Open FilterActivity
                Intent intent = new Intent(context, FilterActivity.class);
                startActivity(intent);
            });
        }
        
        // History icon click
        ImageView historyIcon = requireActivity().findViewById(R.id.filter_icon_home2);
        if (historyIcon != null) {
            historyIcon.setOnClickListener(v -> {
                Context context = getContext();
                if (context == null) return;
                
                // Open HistoricoFavoritosActivity
                Intent intent = new Intent(context, HistoricoFavoritosActivity.class);
                startActivity(intent);
            });
        }
        
        return root;
    }
    
    /**
     * Handles the up key on the channel list. Navigation from the first item is
     * handled by nextFocusUp; when the second item has focus, the previous page
     * is loaded if available.
     * 
     * @return true if the event was consumed, false to allow natural navigation
     */
    public boolean handleUpKeyPressed() {
        Log.d(TAG, "handleUpKeyPressed called - nextFocusUp handles first item navigation");
        
        if (recyclerCanais != null && hasRecyclerViewFocus() && recyclerCanais.getLayoutManager() != null) {
            // Get the currently focused view to check its position
            View focusedView = recyclerCanais.getFocusedChild();
            if (focusedView != null) {
                // The position is the adapter index of the focused row. Position 0 is left to
                // nextFocusUp. Only position 1 can trigger a load of earlier rows.
                int focusedPosition = recyclerCanais.getChildAdapterPosition(focusedView);
                
                // For position 1 (second item), check if we need to load previous channels
                if (focusedPosition == 1) {
                    Log.d(TAG, "handleUpKeyPressed - position 1, checking if can load previous");
                    
                    // Only load previous if we're not at the beginning AND not already loading
                    if ((currentStartOffset > 0 || !isFirstPage) && !isLoadingPrevious) {
                        Log.d(TAG, "handleUpKeyPressed - loading previous page from pos 1");
                        loadPreviousPage();
                        // Returning true keeps focus on the current row. After the insert,
                        // loadPreviousPage moves focus to that row's shifted index.
                        return true; // Consume the event to prevent natural navigation
                    } else {
                        Log.d(TAG, "handleUpKeyPressed - pos 1, allowing natural navigation to pos 0");
                    }
                }
            }
        }
        
        return false;
    }

    /**
     * Helper method to check if RecyclerView has focus
     */
    private boolean hasRecyclerViewFocus() {
        if (recyclerCanais == null) {
            return false;
        }
        
        // Check if any item in RecyclerView has focus
        for (int i = 0; i < recyclerCanais.getChildCount(); i++) {
            View child = recyclerCanais.getChildAt(i);
            if (child.hasFocus()) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Triggers full cache initialization in a background thread,
     * throttled to at most once per CACHE_INIT_THROTTLE_MS across instances
     */
    private void initializeSmartCache() {
        Context context = getContext();
        if (context == null) return;
        
        // Prevent multiple calls within CACHE_INIT_THROTTLE_MS
        long now = System.currentTimeMillis();
        // For example, a second call 800 ms after the first is skipped. A call 2100 ms later runs
        // and restarts the window.
        if (now - lastCacheInitTime < CACHE_INIT_THROTTLE_MS) {
            Log.d(TAG, "\u23ed\ufe0f Cache initialization throttled (last init " + (now - lastCacheInitTime) + "ms ago)");
            return;
        }
        lastCacheInitTime = now;
        
        HomeContentRepository repository = HomeContentRepository.getInstance(context);
        
        Log.d(TAG, "\ud83d\ude80 Initializing full cache with ALL channels for faster navigation");
        
        new Thread(() -> {
            try {
                long startTime = System.currentTimeMillis();
                // The return value is discarded. The repository call runs on a new thread so any
                // work it does stays off the main thread.
                repository.areChannelsInCache(0, 1);
                long elapsed = System.currentTimeMillis() - startTime;
                Log.d(TAG, "\u2705 Full cache initialization triggered (took " + elapsed + "ms)");
            } catch (Exception e) {
                Log.e(TAG, "\u274c Error initializing full cache", e);
            }
        }).start();
    }
    
    /**
     * Adiciona canais ao cache a partir da posição indicada
     */
    private void addChannelsToSmartCache(List<LiveStream> channels, int startPosition) {
        Context context = getContext();
        // startPosition is the database offset of channels.get(0). A null or empty list, or a
        // detached fragment, adds nothing.
        if (context == null || channels == null || channels.isEmpty()) return;
        
        HomeContentRepository repository = HomeContentRepository.getInstance(context);
        repository.addChannelsToCache(channels, startPosition);
        Log.d(TAG, "Added " + channels.size() + " channels to full cache starting at position " + startPosition);
    }

    /**
     * Initialize ExoPlayer - Entry point with validation
     */
    private void initializePlayer() {
        Log.d(TAG, "\ud83c\udfac initializePlayer() called");
        Context context = getContext();
        if (context == null || canais == null || canais.isEmpty()) {
            Log.w(TAG, "\u274c initializePlayer failed - missing context or channels");
            return;
        }

        if (isInitializingPlayer) {
            Log.w(TAG, "\u274c initializePlayer failed - already initializing");
            return;
        }
        
        // onResume always assigns exoPlayerManager when it is null. After onResume this method
        // therefore returns here, and playback is started through createAndStartPlayer directly.
        if (exoPlayerManager != null) {
            Log.d(TAG, "\u2705 initializePlayer skipped - player already exists");
            return;
        }

        // The whole method runs synchronously, so this flag only guards against re-entry during
        // the call. createAndStartPlayer clears and sets it again, and the flag is cleared once
        // more at the end.
        isInitializingPlayer = true;
        initializationStartTime = System.currentTimeMillis();

        // Use application context
        Context appContext = requireContext().getApplicationContext();

        // Get saved channel or default to first channel
        SharedPreferences prefs = appContext.getSharedPreferences("unitv_prefs", android.content.Context.MODE_PRIVATE);
        int savedChannelId = prefs.getInt("last_channel_id", -1);

        LiveStream channelToPlay = null;
        if (savedChannelId != -1) {
            for (LiveStream canal : canais) {
                if (canal.getStreamId() == savedChannelId) {
                    channelToPlay = canal;
                    break;
                }
            }
        }

        // Default to first channel if no saved channel found
        if (channelToPlay == null && !canais.isEmpty()) {
            // A saved ID that is missing from the loaded list falls back to the first row.
            channelToPlay = canais.get(0);
        }

        if (channelToPlay != null) {
            Log.d(TAG, "\ud83c\udfb5 Creating player for channel: " + channelToPlay.getName() + " (ID: " + channelToPlay.getStreamId() + ")");
            createAndStartPlayer(channelToPlay, appContext);
        } else {
            Log.w(TAG, "\u274c No channel found to play");
        }

        isInitializingPlayer = false;
        initializationStartTime = 0;
    }
    
    /**
     * Ensures the mini-player is initialized when on the home page.
     * Includes delay to avoid rapid consecutive calls.
     */
    private void ensurePlayerInitialized() {
        Log.d(TAG, "\ud83c\udfaf ensurePlayerInitialized() called - exoPlayerManager: " + (exoPlayerManager != null ? "EXISTS" : "NULL"));
        Log.d(TAG, "\ud83c\udfaf canais size: " + (canais != null ? canais.size() : "NULL"));
        Log.d(TAG, "\ud83c\udfaf isInitializingPlayer: " + isInitializingPlayer);
        
        // Cancel any pending initialization
        if (pendingPlayerInit != null) {
            playerInitHandler.removeCallbacks(pendingPlayerInit);
            pendingPlayerInit = null;
        }
        
        Context context = getContext();
        if (context == null || canais == null || canais.isEmpty()) {
            Log.w(TAG, "\u274c ensurePlayerInitialized failed - missing context or channels");
            return;
        }
        
        // If player already exists, skip initialization
        if (exoPlayerManager != null) {
            Log.d(TAG, "\u2705 Player already exists, skipping initialization");
            return;
        }
        
        // If initialization is stuck, reset the flag
        if (isInitializingPlayer) {
            Log.w(TAG, "\ud83d\udd04 Resetting stuck initialization flag");
            isInitializingPlayer = false;
            initializationStartTime = 0;
        }
        
        // Apply debounce delay if needed
        long currentTime = System.currentTimeMillis();
        // The lastChannelChangeTime > 0 check means nothing is deferred when no click has happened
        // yet. For example, a click 200 ms ago defers initialization by 300 ms.
        if (currentTime - lastChannelChangeTime < INITIALIZATION_DEBOUNCE_MS && lastChannelChangeTime > 0) {
            long delayNeeded = INITIALIZATION_DEBOUNCE_MS - (currentTime - lastChannelChangeTime);
            Log.d(TAG, "\u23f1\ufe0f Applying debounce delay: " + delayNeeded + "ms");
            
            // Stored so onPause, onDestroy or the next call can cancel it before it runs.
            pendingPlayerInit = this::initializePlayer;
            playerInitHandler.postDelayed(pendingPlayerInit, delayNeeded);
            return;
        }
        
        // Initialize player now
        Log.d(TAG, "\ud83d\ude80 Calling initializePlayer() now");
        initializePlayer();
    }

    /**
     * Create and start a new player with the given channel
     */
    private void createAndStartPlayer(LiveStream channelToPlay, Context context) {
        Log.d(TAG, "\ud83c\udfac CREATING PLAYER for channel: " + (channelToPlay != null ? channelToPlay.getName() + " (ID: " + channelToPlay.getStreamId() + ")" : "NULL"));
        Log.d(TAG, "\ud83c\udfac Current exoPlayerManager: " + (exoPlayerManager != null ? "EXISTS" : "NULL"));
        
        // Null check before using channelToPlay
        if (channelToPlay == null || context == null) {
            // This early return leaves the initialization flags untouched. The two checks below
            // clear them before returning.
            Log.e(TAG, "\u274c createAndStartPlayer: canal ou context \u00e9 null");
            return;
        }

        if (getContext() == null) {
            isInitializingPlayer = false;
            initializationStartTime = 0;
            return;
        }

        if (getView() == null) {
            isInitializingPlayer = false;
            initializationStartTime = 0;
            return;
        }

        // Clear any previous initialization flag
        if (isInitializingPlayer) {
            isInitializingPlayer = false;
            initializationStartTime = 0;
        }

        // The flag is set before stopPlayer(false) so that call leaves it alone. The order after
        // that also matters: stopPlayer resets currentlyPlayingChannelId to -1 unless a fullscreen
        // transition is pending, so the new ID can only be assigned after it. If these steps are
        // swapped, the adapter loses its highlight and saveCurrentPlayingChannelToPrefs skips the
        // write.
        isInitializingPlayer = true;
        initializationStartTime = System.currentTimeMillis();

        // Stop current player without resetting flags
        stopPlayer(false);

        // Set currently playing channel FIRST
        currentlyPlayingChannelId = channelToPlay.getStreamId();
        Log.d(TAG, "Setting currentlyPlayingChannelId to: " + currentlyPlayingChannelId + " BEFORE creating player");

        // Save channel to preferences before creating player, but only if it's a new channel.
        // This prevents resetting last_channel_id when returning from TvPlayerActivity
        SharedPreferences prefs = context.getSharedPreferences("unitv_prefs", android.content.Context.MODE_PRIVATE);
        // last_channel_id is only rewritten when it differs. Recreating the channel already saved,
        // for example after returning from TvPlayerActivity, leaves the stored value as it was.
        int previousSavedChannelId = prefs.getInt("last_channel_id", -1);
        
        if (previousSavedChannelId != channelToPlay.getStreamId()) {
            // NEW channel selected - save it
            boolean saved = prefs.edit()
                .putInt("last_channel_id", channelToPlay.getStreamId())
                .commit();
            Log.d(TAG, "NEW CHANNEL: Saved channel " + channelToPlay.getStreamId() + " before player creation: " + saved + " (was: " + previousSavedChannelId + ")");
        } else {
            // Same channel being recreated - don't overwrite (preserves TvPlayerActivity selection)
            Log.d(TAG, "SYNC RECREATION: Not saving channel " + channelToPlay.getStreamId() + " as it's already saved (preserving TvPlayerActivity selection)");
        }

        // Update adapter immediately
        if (adapter != null) {
            adapter.setCurrentlyPlayingChannel(currentlyPlayingChannelId);
            Log.d(TAG, "Updated adapter with currentlyPlayingChannelId: " + currentlyPlayingChannelId);
        }

        // The view is checked again here because it can be gone by the time this point is reached.
        View rootCheck = getView();
        if (rootCheck == null) {
            isInitializingPlayer = false;
            initializationStartTime = 0;
            return;
        }

        PlayerView playerView = rootCheck.findViewById(R.id.exoPlayerView);
        if (playerView != null) {
            Log.d(TAG, "\u2705 PlayerView found, initializing ExoPlayerManager");
            try {
                // The listener is set to this fragment, so player callbacks drive the loading
                // animation and the retry counters here.
                exoPlayerManager = ExoPlayerManager.getInstance(context);
                Log.d(TAG, "\u2705 ExoPlayerManager created: " + (exoPlayerManager != null ? "SUCCESS" : "FAILED"));
                exoPlayerManager.setPlayerView(playerView);
                exoPlayerManager.setPlayerListener(this);

                // Start playback
                Log.d(TAG, "\ud83c\udfb5 Starting playback for channel " + channelToPlay.getStreamId());
                // Playback is started by stream ID with "ts" and "live". The channel-change
                // request is only sent if play() does not throw.
                exoPlayerManager.play(channelToPlay.getStreamId(), "ts", "live");
                callChangeChannelApi(channelToPlay.getStreamId());
            } catch (Exception e) {
                Log.e(TAG, "\u274c Error creating ExoPlayerManager", e);
                isInitializingPlayer = false;
                initializationStartTime = 0;
                return;
            }
            
            // Update channel info
            TextView channelName = rootCheck.findViewById(R.id.channelName);
            if (channelName != null) {
                channelName.setText(channelToPlay.getName());
            }
            
            // Load EPG info asynchronously
            loadEpgForChannelAsync(channelToPlay);
            
            // Scroll and highlight
            VerticalGridView recycler = rootCheck.findViewById(R.id.recyclerCanais);
            // If the channel is not in the loaded list (index -1), the list is neither scrolled
            // nor focused.
            int pos = canais.indexOf(channelToPlay);
            if (pos >= 0) {
                recycler.scrollToPosition(pos);
                recycler.post(() -> {
                    View v = recycler.getLayoutManager().findViewByPosition(pos);
                    if (v != null) v.requestFocus();
                });
            }
            
            // Flags are cleared on success and on every early exit, so checkAndFixFlags does not
            // see a stale true flag.
            isInitializingPlayer = false;
            initializationStartTime = 0;
        } else {
            Log.e(TAG, "\u274c PlayerView not found in layout");
            isInitializingPlayer = false;
            initializationStartTime = 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Hide navigation loading animation (in case returning from TvPlayerActivity)
        hideTvPlayerNavigationLoading();
        
        // Stop any loading animation that might be running
        stopLoadingAnimation();

        // Ensure player exists and set playerView BEFORE play
        if (exoPlayerManager == null) {
            // This creates the manager even before any channel list exists. initializePlayer then
            // returns early because a manager already exists.
            exoPlayerManager = ExoPlayerManager.getInstance(requireContext());
            exoPlayerManager.setPlayerListener(this);
        }
        
        // No longer transitioning to fullscreen
        isTransitioningToFullscreen = false;

        // This root is captured by the delayed block below and used again for the PlayerView and
        // channel name after 250 ms.
        View root = getView();
                if (root != null) {
                    PlayerView playerView = root.findViewById(R.id.exoPlayerView);
            exoPlayerManager.setPlayerView(playerView);
        }

        // Wait for RecyclerView layout, then resume ExoPlayer normally
        if (getView() != null) {
            VerticalGridView recycler = getView().findViewById(R.id.recyclerCanais);
            if (recycler != null) {
                // Runs 250 ms after onResume so the list has been laid out. The block exits if the
                // fragment lost its context or view in the meantime.
                recycler.postDelayed(() -> {
            if (getContext() == null || getView() == null) return;

                    // Get the last played channel ID
                    Context ctx = requireContext();
                    SharedPreferences prefs = ctx.getSharedPreferences("unitv_prefs", android.content.Context.MODE_PRIVATE);
                    int lastChannelId = prefs.getInt("last_channel_id", -1);
                    String lastStreamUrl = prefs.getString("last_stream_url", null);

                    // -1 means no channel was ever saved. In that case the first loaded row is
                    // started in the else branch.
                    if (lastChannelId != -1) {
                        // Set the currently playing channel
                        currentlyPlayingChannelId = lastChannelId;

                        // Update adapter highlight
                        if (adapter != null) {
                            adapter.setCurrentlyPlayingChannel(lastChannelId);
                        }

                        // Find the channel object by ID for possible recreation
                        LiveStream channelToRecreate = null;
                        for (int i = 0; i < canais.size(); i++) {
                            if (canais.get(i).getStreamId() == lastChannelId) {
                                channelToRecreate = canais.get(i);
                                break;
                            }
                        }

                        // Check if player needs to be connected or resumed
                        if (exoPlayerManager != null) {
                    PlayerView playerView = root.findViewById(R.id.exoPlayerView);
                    if (playerView != null) {
                                exoPlayerManager.setPlayerView(playerView);
                                Log.d(TAG, "PlayerView reconnected to existing ExoPlayerManager for channel: " + lastChannelId);
                            }
                            
                            // Update channel info (name and EPG)
                            if (channelToRecreate != null) {
                                TextView channelName = root.findViewById(R.id.channelName);
                                if (channelName != null) {
                                    String name = channelToRecreate.getName();
                                    channelName.setText(name);
                                    Log.d(TAG, "Updated channel name to: " + name);
                                }
                                // Update EPG info
                                loadEpgForChannelAsync(channelToRecreate);
                                Log.d(TAG, "Loading EPG for channel: " + channelToRecreate.getName());
                            }
                            
                            // Check if player is actually playing
                            if (!exoPlayerManager.isPlaying()) {
                                Log.d(TAG, "Player not playing - resuming channel: " + lastChannelId);
                                if (channelToRecreate != null) {
                                    createAndStartPlayer(channelToRecreate, requireContext());
                                } else {
                                    // Fallback: play by channel ID
                                    exoPlayerManager.play(lastChannelId, "ts", "live");
                                }
                            } else {
                                Log.d(TAG, "Player already playing - continuing channel: " + lastChannelId);
                            }
                        }
                        
                        // Restore focus to last channel after returning from TvPlayerActivity
                        recycler.postDelayed(() -> {
                            if (getContext() != null && getView() != null) {
                                Log.d(TAG, "CORREÇÃO: Restaurando foco para canal " + lastChannelId + " após retorno do TvPlayerActivity");
                                restoreFocusToLastChannel(recycler);
                            }
                        }, 100); // Small delay after the 250ms above
                        
                    } else {
                        Log.d(TAG, "No last channel ID found, using default behavior");
                        // Apenas se não houver canal salvo, inicia o primeiro
                        if (canais != null && !canais.isEmpty()) {
                            LiveStream first = canais.get(0);
                            createAndStartPlayer(first, requireContext());
                        }
                    }
                }, 250);
            }
        }
        // Runs synchronously, before the 250 ms block above. The false argument limits the
        // cancellation to lifecycle handlers.
        exoPlayerManager.cancelLifecycle(false); // Cancel only lifecycle-related handlers
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause player when fragment is not visible
        if (exoPlayerManager != null) {
            // Pause only; the player is not released, so onResume can reconnect the PlayerView.
            exoPlayerManager.onPause();
        }
        // Save current playing channel to SharedPreferences before pausing
        saveCurrentPlayingChannelToPrefs();
        // Cancel delayed player initialization when fragment pauses
        if (playerInitHandler != null && pendingPlayerInit != null) {
            // A deferred initialization that fires after pause would start playback in the
            // background, so it is cancelled here.
            playerInitHandler.removeCallbacks(pendingPlayerInit);
            pendingPlayerInit = null;
        }
        // Reset initialization flags when pausing
        isInitializingPlayer = false;
        initializationStartTime = 0;
        
        // Reset loading flags
        isLoadingPrevious = false;
        // Load callbacks already in flight still run after this. Clearing the flags lets a fresh
        // load start on resume without waiting for them.
        isLoading = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Let ExoPlayerManager handle its own lifecycle
        if (exoPlayerManager != null) {
            exoPlayerManager.onStop();
        }
    }
    
    private void releasePlayer() {
        stopPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Save current playing channel before destroying
        saveCurrentPlayingChannelToPrefs();
        
        // Remove all pending callbacks and messages
        if (playerInitHandler != null && pendingPlayerInit != null) {
            playerInitHandler.removeCallbacks(pendingPlayerInit);
            pendingPlayerInit = null;
        }
        if (retryHandler != null) {
            // A null token removes every pending retry runnable on this handler, not just the
            // latest one.
            retryHandler.removeCallbacksAndMessages(null);
        }

        // Clear adapter highlight
        if (adapter != null) {
            adapter.setCurrentlyPlayingChannel(-1);
        }

        // Clear channel list to help GC
        if (canais != null) {
            // The adapter was built with this same list object.
            canais.clear();
        }

        // Reset all flags
        isInitializingPlayer = false;
        initializationStartTime = 0;
        lastChannelChangeTime = 0;
        currentRetryCount = 0;
        isLoadingPrevious = false;
        isLoading = false;
        isFirstPage = false;
        isLastPage = false;
        currentStartOffset = 0; // Reset to allow full reload
        currentOffset = 0; // Reset pagination offset

        // Clear Glide retry counters
        GlideRetryHelper.clearRetryCounters();
    }

    /**
     * Force stop player when leaving HomeFragment for another fragment.
     * Releases the player, unlike onPause.
     */
    public void forceStopPlayer() {
        // Reset flags so player can be restarted fresh when returning
        isInitializingPlayer = false;
        initializationStartTime = 0;
        lastChannelChangeTime = 0;
        isLoadingPrevious = false;
        isLoading = false;

        // Reset currently playing channel
        currentlyPlayingChannelId = -1;

        // Clear adapter highlight
        if (adapter != null) {
            adapter.setCurrentlyPlayingChannel(-1);
        }

        // Release ExoPlayerManager
        if (exoPlayerManager != null) {
            // Nulling the reference is what allows initializePlayer to build a player again, since
            // it returns early while a manager exists.
            Log.d(TAG, "Force releasing ExoPlayerManager - leaving HomeFragment for another fragment");
            exoPlayerManager.forceReleasePlayer();
            exoPlayerManager = null; // Clear reference so it can be recreated
        }
    }

    /**
     * Pause player when switching to another fragment.
     * Preserves currently playing channel state for when user returns
     */
    public void pausePlayerForFragmentChange() {
        Log.d(TAG, "Pausing player for fragment change, preserving channel state");
        
        // Save current channel state to SharedPreferences BEFORE pausing
        saveCurrentPlayingChannelToPrefs();
        
        // Pause player without destroying it
        if (exoPlayerManager != null) {
            try {
                exoPlayerManager.pause();
                Log.d(TAG, "Player paused successfully, currentlyPlayingChannelId preserved: " + currentlyPlayingChannelId);
            } catch (Exception e) {
                Log.e(TAG, "Error pausing player for fragment change", e);
            }
        }
        
        // Stop any loading animations
        stopLoadingAnimation();
    }
    
    /**
     * Restore channel state when returning to HomeFragment from other fragments
     * Ensures the last played channel is visible and player state is correct
     */
    private void restoreChannelStateOnFragmentReturn() {
        // Called from each list load path and from onViewCreated. The 500 ms delay runs after the
        // loads have placed their own focus.
        Context context = getContext();
        if (context == null) return;

        // Use a handler to ensure this runs after the view is fully ready
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (getContext() == null || canais == null || canais.isEmpty()) return;

            // Get last played channel info
            SharedPreferences prefs = context.getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE);
            int lastChannelId = prefs.getInt("last_channel_id", -1);

            // Nothing is restored when no channel was saved.
            if (lastChannelId == -1) return;

            // Find the channel in our current list
            LiveStream lastChannel = null;
            int scrollPosition = -1;

            for (int i = 0; i < canais.size(); i++) {
                if (canais.get(i).getStreamId() == lastChannelId) {
                    lastChannel = canais.get(i);
                    scrollPosition = i;
                    break;
                }
            }

            if (lastChannel != null) {
                Log.d(TAG, "Restoring channel state: " + lastChannel.getName() + " (ID: " + lastChannelId + ")");

                // Update currently playing channel and adapter
                currentlyPlayingChannelId = lastChannelId;
                if (adapter != null) {
                    adapter.setCurrentlyPlayingChannel(lastChannelId);
                }

                // Scroll to and focus on the last played channel
                if (recyclerCanais != null && scrollPosition >= 0) {
                    recyclerCanais.scrollToPosition(scrollPosition);

                    // Focus on the item after scroll
                    final int finalScrollPosition = scrollPosition;
                    recyclerCanais.post(() -> {
                        View view = recyclerCanais.getLayoutManager().findViewByPosition(finalScrollPosition);
                        if (view != null) {
                            view.requestFocus();
                        }
                    });
                }

                // Start the last played channel unless the player is already playing
                if (exoPlayerManager == null || (!exoPlayerManager.isPlaying()
                        && exoPlayerManager.getPlaybackState() != Player.STATE_BUFFERING)) {
                    // Playback restarts when there is no manager, or it is neither playing nor
                    // buffering. Several callers may schedule this; a stream still buffering is
                    // left to start.
                    createAndStartPlayer(lastChannel, context);
                }
            }
        }, 500);
    }

    /**
     * Show loading animation when navigating to TvPlayerActivity
     */
    private void showTvPlayerNavigationLoading() {
        if (tvPlayerNavigationLoading != null) {
            tvPlayerNavigationLoading.setVisibility(View.VISIBLE);
            tvPlayerNavigationLoading.bringToFront(); // Ensure it's on top
            
            // Start animation
            if (tvPlayerNavigationLoadingAnimation != null && 
                tvPlayerNavigationLoadingAnimation.getDrawable() instanceof AnimationDrawable) {
                AnimationDrawable animation = 
                    (AnimationDrawable) tvPlayerNavigationLoadingAnimation.getDrawable();
                animation.start();
            }
            Log.d(TAG, "\u2705 TvPlayer navigation loading shown");
        }
    }
    
    /**
     * Hide loading animation when returning from TvPlayerActivity
     */
    private void hideTvPlayerNavigationLoading() {
        if (tvPlayerNavigationLoading != null) {
            tvPlayerNavigationLoading.setVisibility(View.GONE);
            
            // Stop animation
            if (tvPlayerNavigationLoadingAnimation != null && 
                tvPlayerNavigationLoadingAnimation.getDrawable() instanceof AnimationDrawable) {
                AnimationDrawable animation = 
                    (AnimationDrawable) tvPlayerNavigationLoadingAnimation.getDrawable();
                animation.stop();
            }
            Log.d(TAG, "\u2705 TvPlayer navigation loading hidden");
        }
    }
    
    public void checkAndFixFlags() {
        if (isInitializingPlayer) {
            long currentTime = System.currentTimeMillis();
            // A true flag without a start time counts as stuck too. For example, a flag set 2500
            // ms ago is cleared and initialization is tried again.
            long initDuration = initializationStartTime > 0 ? currentTime - initializationStartTime : 0;
            
            // Reset flags stuck for more than 2 seconds or without a start time
            if (initDuration > 2000 || initializationStartTime == 0) {
                isInitializingPlayer = false;
                initializationStartTime = 0;
                ensurePlayerInitialized();
            }
        }
    }

    /**
     * Helper method to restore focus to the last played channel
     */
    private void restoreFocusToLastChannel(VerticalGridView recycler) {
        try {
            Context ctx = requireContext();
            SharedPreferences prefs = ctx.getSharedPreferences("unitv_prefs", android.content.Context.MODE_PRIVATE);
            int lastChannelId = prefs.getInt("last_channel_id", -1);
            
            Log.d(TAG, "Attempting to restore focus to last channel ID: " + lastChannelId + " among " + canais.size() + " loaded channels");
            
            // Default target is row 0, used when nothing is saved.
            int targetPosition = 0;
            boolean foundLastChannel = false;
            
            if (lastChannelId != -1) {
                // Find the position of the last played channel
                for (int i = 0; i < canais.size(); i++) {
                    if (canais.get(i).getStreamId() == lastChannelId) {
                        targetPosition = i;
                        foundLastChannel = true;
                        Log.d(TAG, "Found last channel at position: " + targetPosition);
                        break;
                    }
                }
                
                if (!foundLastChannel) {
                    Log.w(TAG, "Last channel ID " + lastChannelId + " not found in loaded channels, using position 0");
                    // If the last channel is not in the currently loaded list, try to reload with that channel as target
                    if (canais.size() > 0) {
                        // The targeted reload focuses the channel itself, so this method returns
                        // here. If a load is already running, loadChannelsWithTargetFocus does
                        // nothing.
                        Log.d(TAG, "Attempting to reload channels with focus on target channel " + lastChannelId);
                        loadChannelsWithTargetFocus(lastChannelId, recycler);
                        return;
                    }
                }
            } else {
                Log.d(TAG, "No last channel ID found, using position 0");
            }
            
            // Scroll to and focus on the target position
            recycler.scrollToPosition(targetPosition);
            final int finalTargetPosition = targetPosition;
            recycler.postDelayed(() -> {
                View focusedView = recycler.getLayoutManager().findViewByPosition(finalTargetPosition);
                if (focusedView != null) {
                    focusedView.requestFocus();
                    Log.d(TAG, "Successfully restored focus to position " + finalTargetPosition);
                } else {
                    Log.w(TAG, "Could not find view at position " + finalTargetPosition + ", trying first visible item");
                    // If the target position is not visible, try a few items until one is found
                    for (int i = 0; i < Math.min(3, canais.size()); i++) {
                        View item = recycler.getLayoutManager().findViewByPosition(i);
                        if (item != null) {
                            item.requestFocus();
                            Log.d(TAG, "Fallback focus to position " + i);
                            break;
                        }
                    }
                }
            }, 150); // Give time for scroll to complete
            
        } catch (Exception e) {
            Log.e(TAG, "Error restoring focus to last channel", e);
            // Fallback: just focus on position 0
            recycler.scrollToPosition(0);
            recycler.postDelayed(() -> {
                View focusedView = recycler.getLayoutManager().findViewByPosition(0);
                if (focusedView != null) {
                    focusedView.requestFocus();
                }
            }, 100);
        }
    }
    
    public void restorePlayerToMini() {
        View root = getView();
        if (root == null) return;
        
        FrameLayout playerContainer = root.findViewById(R.id.playerContainer);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) playerContainer.getLayoutParams();
        // In a ConstraintLayout, 0 means match constraints, so the container takes the size its
        // constraints give it.
        layoutParams.width = 0;
        layoutParams.height = 0;
        layoutParams.setMargins(
            getResources().getDimensionPixelSize(R.dimen.player_margin),
            0,
            getResources().getDimensionPixelSize(R.dimen.player_margin),
            getResources().getDimensionPixelSize(R.dimen.player_margin_bottom)
        );
        playerContainer.setLayoutParams(layoutParams);
        
        VerticalGridView recycler = root.findViewById(R.id.recyclerCanais);
        if (recycler != null) {
            recycler.setVisibility(View.VISIBLE);
        }
        
        if (menuSuperior != null) {
            menuSuperior.setVisibility(View.VISIBLE);
        }
        
        TextView channelName = root.findViewById(R.id.channelName);
        if (channelName != null) {
            channelName.setVisibility(View.VISIBLE);
        }
        
        isFullscreen = false;
    }
    
    public boolean isFullscreen() {
        return isFullscreen;
    }
    
    public void focusOnChannelList() {
        View root = getView();
        if (root == null) return;
        VerticalGridView recycler = root.findViewById(R.id.recyclerCanais);
        if (recycler != null && canais != null && !canais.isEmpty()) {
            // restoreFocusToLastChannel already scrolls and focuses after 150 ms. The posted block
            // below repeats the lookup after layout, and whichever runs last decides focus.
            restoreFocusToLastChannel(recycler);

            // Focus request after layout
            recycler.post(() -> {
                try {
                    Context context = requireContext();
                    SharedPreferences prefs = context.getSharedPreferences("unitv_prefs", android.content.Context.MODE_PRIVATE);
                    int lastChannelId = prefs.getInt("last_channel_id", -1);
                    
                    Log.d(TAG, "focusOnChannelList - searching for last channel ID: " + lastChannelId);
                    
                    int targetPosition = 0; // Default to first channel
                    
                    if (lastChannelId != -1) {
                        // Search for last played channel
                        boolean foundTargetChannel = false;
                        for (int i = 0; i < canais.size(); i++) {
                            if (canais.get(i).getStreamId() == lastChannelId) {
                                targetPosition = i;
                                foundTargetChannel = true;
                                Log.d(TAG, "focusOnChannelList - found channel at position: " + targetPosition);
                                break;
                            }
                        }
                        
                        if (!foundTargetChannel) {
                            Log.w(TAG, "focusOnChannelList - last channel not found, trying to reload with target focus");
                            loadChannelsWithTargetFocus(lastChannelId, recycler);
                            return;
                        }
                    }
                    
                    // Scroll to target position
                    recycler.scrollToPosition(targetPosition);
                    
                    // Single focus attempt with simple fallback
                    final int finalTargetPosition = targetPosition;
                    recycler.postDelayed(() -> {
                        View targetView = recycler.getLayoutManager().findViewByPosition(finalTargetPosition);
                        if (targetView != null) {
                            targetView.requestFocus();
                            Log.d(TAG, "focusOnChannelList - focused on position: " + finalTargetPosition);
                        } else {
                            Log.w(TAG, "focusOnChannelList - view not found at position " + finalTargetPosition + ", trying alternatives");
                            
                            // Try next/previous positions as fallback
                            for (int offset = 1; offset <= 3; offset++) {
                                // Neighbours are tried in the order -1, +1, -2, +2, -3, +3. For
                                // target 10 that is rows 9, 11, 8, 12, 7 and 13, then row 0.
                                int[] positions = {finalTargetPosition - offset, finalTargetPosition + offset};
                                for (int pos : positions) {
                                    if (pos >= 0 && pos < canais.size()) {
                                        View altView = recycler.getLayoutManager().findViewByPosition(pos);
                                        if (altView != null) {
                                            altView.requestFocus();
                                            Log.d(TAG, "focusOnChannelList - alternative focus on position: " + pos);
                                            return;
                                        }
                                    }
                                }
                            }
                            
                            // Ultimate fallback - just focus first visible item
                            View firstVisible = recycler.getLayoutManager().findViewByPosition(0);
                            if (firstVisible != null) {
                                firstVisible.requestFocus();
                                Log.d(TAG, "focusOnChannelList - ultimate fallback to first visible item");
                            }
                        }
                    }, 150);
                    
                } catch (Exception e) {
                    Log.e(TAG, "Error in focusOnChannelList", e);
                    // Emergency fallback
                    recycler.postDelayed(() -> {
                        View emergencyView = recycler.getLayoutManager().findViewByPosition(0);
                        if (emergencyView != null) {
                            emergencyView.requestFocus();
                        }
                    }, 100);
                }
            });
        }
    }
    
    // Carrega a lista inicial de canais
    private void loadInitialChannelsFromCache(VerticalGridView recycler) {
        startLoadingListaCanais();
        // isLoading stays true until loadCompleteChannelList posts its result. Until then,
        // loadChannelsWithTargetFocus and loadEpgForChannelAsync return early.
        isLoading = true;
        currentOffset = 0;
        isLastPage = false;
        isLoadingPrevious = false;
        // Pagination state is set back to the empty-list defaults before the load replaces
        // everything.
        isFirstPage = false;
        currentStartOffset = 0;

        Log.d(TAG, "\ud83d\ude80 Loading ALL channels using complete loading strategy");
        
        // Último canal assistido (SharedPreferences)
        SharedPreferences prefs = requireContext().getApplicationContext()
            .getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE);
        int targetChannelId = prefs.getInt("last_channel_id", -1);
        Log.d(TAG, "Target channel ID: " + targetChannelId);
        
        // Carregar lista completa em vez de paginada
        loadCompleteChannelList(recycler, targetChannelId);
    }

    private void loadCompleteChannelList(VerticalGridView recycler, int targetChannelId) {
        // Carrega TODOS os canais não-adultos em lista única
        new Thread(() -> {
            try {
                Context workerContext = requireContext().getApplicationContext();
                AppDatabase database = DatabaseManager.getInstance(workerContext).getDatabase();
                
                // Carrega TODOS os canais não-adultos
                List<LiveStream> allChannels = new ArrayList<>();
                // The count sets how many chunk queries run. For 2500 channels that is offsets 0,
                // 1000 and 2000, with 1000 rows each at most.
                int totalCount = database.liveStreamDao().getCountNonAdult();
                
                // Carrega em blocos
                int chunkSize = 1000;
                for (int offset = 0; offset < totalCount; offset += chunkSize) {
                    List<LiveStream> chunk = database.liveStreamDao().getPageNonAdult(chunkSize, offset);
                    
                    // An empty or null chunk ends the loop early, even if the count promised more.
                    if (chunk == null || chunk.isEmpty()) {
                        break;
                    }
                    
                    allChannels.addAll(chunk);
                }
                
                // List and adapter changes are made on the main thread only.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Desativa loading quando a lista completa está carregada
                    isLoading = false;
                    stopLoadingListaCanais();
                    
                    // On an empty result the old list stays, and the player and focus are not
                    // touched.
                    if (allChannels == null || allChannels.isEmpty()) {
                        Log.e(TAG, "\u274c Erro: Lista completa de canais está vazia");
                        return;
                    }
                    
                    canais.clear();
                    canais.addAll(allChannels);
                    
                    // Configura estado para lista completa carregada
                    isLastPage = true;
                    // Marks the list as complete. isLastPage makes the adapter stop asking for
                    // pages, and currentOffset points past the last row.
                    hasMorePages = false;
                    currentOffset = allChannels.size();
                    
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    
                    // Encontra posição do canal alvo na lista completa
                    int targetPosition = 0;
                    // If the saved channel is not in the list, focus goes to row 0.
                    if (targetChannelId != -1) {
                        for (int i = 0; i < allChannels.size(); i++) {
                            if (allChannels.get(i).getStreamId() == targetChannelId) {
                                targetPosition = i;
                                break;
                            }
                        }
                    }
                    
                    // Foca no canal alvo
                    final int finalTargetPosition = targetPosition;
                    // Focus is requested 100 ms after the scroll so the target row has been laid
                    // out.
                    recycler.post(() -> {
                        recycler.scrollToPosition(finalTargetPosition);
                        recycler.postDelayed(() -> {
                            View targetView = recycler.getLayoutManager().findViewByPosition(finalTargetPosition);
                            if (targetView != null) {
                                targetView.requestFocus();
                            }
                        }, 100);
                    });
                    
                    // Salva primeiro canal se não houver preferência
                    if (targetChannelId == -1 && !allChannels.isEmpty()) {
                        // A first channel is only saved when no preference existed. It is then
                        // what initializePlayer and restores will pick.
                        SharedPreferences prefs = workerContext.getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE);
                        prefs.edit().putInt("last_channel_id", allChannels.get(0).getStreamId()).commit();
                    }
                    
                    restoreChannelStateOnFragmentReturn();
                    
                    // Initialize player after list is fully loaded
                    if (!isInitializingPlayer) {
                        // The player starts 150 ms after the list is shown, once focus work has
                        // been queued.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            ensurePlayerInitialized();
                        }, 150);
                    }
                    
                    Log.d(TAG, "\u2705 CORREÇÃO LOADING: Lista completa carregada - " + 
                        allChannels.size() + " canais disponíveis (sem paginação)");
                });
                
            } catch (Exception e) {
                Log.e(TAG, "\u274c Erro ao carregar lista completa de canais", e);
                
                // Em caso de erro, desativa loading e usa o cache padrão
                new Handler(Looper.getMainLooper()).post(() -> {
                    // On failure, loading goes through the repository's standard cache instead.
                    isLoading = false;
                    stopLoadingListaCanais();
                    
                    HomeContentRepository repository = HomeContentRepository.getInstance(requireContext());
                    loadFromStandardCache(recycler, repository, targetChannelId);
                });
            }
        }).start();
    }

    private void loadChannelDirectFromCache(int targetChannelId, VerticalGridView recycler, HomeContentRepository repository) {
        // Load directly from cache using streamId
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The lookup starts 100 ms after the call.
            Log.d(TAG, "\ud83d\udd0d Cache status: " + repository.getDynamicCacheInfo());
            
            repository.getChannelPositionFromCache(targetChannelId, new HomeContentRepository.ChannelPositionCallback() {
                @Override
                public void onPositionFound(int position) {
                    // Verify fragment is still attached before callback action
                    if (getContext() == null || !isAdded()) {
                        Log.w(TAG, "Fragment destroyed during onPositionFound callback, skipping getChannelsWithSmartCache");
                        return;
                    }
                    
                    Log.d(TAG, "\u2705 CACHE HIT: Channel " + targetChannelId + " found at position " + position + " - loading window");
                    
                    // Load a window around the channel
                    int windowStart = Math.max(0, position - 15);
                    // Window of 40 rows that starts 15 rows before the cached position, clamped at
                    // 0. For position 100, rows 85..124 load and the target is at window index 15.
                    // For position 8, rows 0..39 load and the target is at index 8. With a window
                    // start above 0, handleCacheSuccess appends to canais instead of replacing it.
                    int windowSize = 40;
                    
                    repository.getChannelsWithSmartCache(windowStart, windowSize, new HomeContentRepository.HomeContentCallback<LiveStream>() {
                        @Override
                        public void onSuccess(List<LiveStream> channels) {
                            // Verify fragment is still attached before callback action
                            if (getContext() == null || !isAdded()) {
                                Log.w(TAG, "Fragment destroyed during getChannelsWithSmartCache onSuccess, skipping UI update");
                                return;
                            }
                            // position - windowStart is the target's index within this window.
                            handleCacheSuccess(channels, windowStart, position - windowStart, recycler, targetChannelId, true);
                        }
                        
                        @Override
                        public void onError(Exception e) {
                            // Verify fragment is still attached before callback action
                            if (getContext() == null || !isAdded()) {
                                Log.w(TAG, "Fragment destroyed during getChannelsWithSmartCache onError, skipping fallback");
                                return;
                            }
                            Log.w(TAG, "\u26a0\ufe0f Cache window failed, using fallback", e);
                            loadFromStandardCache(recycler, repository, targetChannelId);
                        }
                    });
                }
                
                @Override
                public void onPositionNotFound() {
                    // Verify fragment is still attached before callback action
                    if (getContext() == null || !isAdded()) {
                        Log.w(TAG, "Fragment destroyed during onPositionNotFound callback, skipping fallback");
                        return;
                    }
                    Log.w(TAG, "\u274c CACHE MISS: Channel " + targetChannelId + " not in cache, using standard loading");
                    loadFromStandardCache(recycler, repository, targetChannelId);
                }
                
                @Override
                public void onError(Exception e) {
                    // Verify fragment is still attached before callback action
                    if (getContext() == null || !isAdded()) {
                        Log.w(TAG, "Fragment destroyed during onError callback, skipping fallback");
                        return;
                    }
                    Log.e(TAG, "\u274c Cache position lookup failed", e);
                    loadFromStandardCache(recycler, repository, targetChannelId);
                }
            });
        }, 100);
    }

    private void loadFromStandardCache(VerticalGridView recycler, HomeContentRepository repository, int targetChannelId) {
        Log.d(TAG, "\ud83d\udce6 Loading from standard cache (first 100 channels)");
        
        repository.getChannelsFirstPages(new HomeContentRepository.HomeContentCallback<LiveStream>() {
            @Override
            public void onSuccess(List<LiveStream> channels) {
                // An empty or null result goes to handleCacheError, which ends in
                // loadInitialChannels.
                if (channels != null && !channels.isEmpty()) {
                    // Se targetChannelId está nos primeiros 100, encontra sua posição
                    int targetPosition = 0;
                    boolean targetFound = false;
                    
                    if (targetChannelId != -1) {
                        for (int i = 0; i < channels.size(); i++) {
                            if (channels.get(i).getStreamId() == targetChannelId) {
                                targetPosition = i;
                                targetFound = true;
                                Log.d(TAG, "\u2705 Target channel " + targetChannelId + " found in first 100 at position " + targetPosition);
                                break;
                            }
                        }
                        
                        // Se não encontrou o targetChannelId, carrega página específica
                        if (!targetFound) {
                            // When the saved channel is not in this batch, a load centred on it
                            // runs instead. handleCacheSuccess is not called for this batch.
                            Log.w(TAG, "\ud83d\udd0d Channel " + targetChannelId + " not in first 100, trying loadChannelsWithTargetFocus");
                            loadChannelsWithTargetFocus(targetChannelId, recycler);
                            return;
                        }
                    }
                    
                    // targetPosition stays 0 when no channel was saved. targetFound is then false
                    // and is passed as the cache-hit flag.
                    handleCacheSuccess(channels, 0, targetPosition, recycler, targetChannelId, targetFound);
                } else {
                    Log.w(TAG, "\u274c Standard cache returned empty");
                    handleCacheError(recycler);
                }
            }
            
            @Override
            public void onError(Exception e) {
                Log.e(TAG, "\u274c Standard cache failed", e);
                handleCacheError(recycler);
            }
        });
    }

    private void handleCacheSuccess(List<LiveStream> channels, int startPosition, int targetPositionInWindow, VerticalGridView recycler, int targetChannelId, boolean wasCacheHit) {
        // Loading is turned off before the empty check, so the error path starts from an idle
        // state.
        isLoading = false;
        stopLoadingListaCanais();
        
        if (channels == null || channels.isEmpty()) {
            Log.w(TAG, "\u274c No channels loaded from cache");
            handleCacheError(recycler);
            return;
        }
        
        // Update data structures
        if (startPosition == 0) {
            // Start offset 0 replaces the list. Any other offset appends the batch after the
            // current rows.
            canais.clear();
        }
        canais.addAll(channels);
        
        // Save first channel as default when loading from the start
        if (canais.size() >= 1 && startPosition == 0 && targetChannelId == -1) {
            // When no channel was saved and a load starts at offset 0, the first channel is
            // written as last_channel_id with commit(). A saved channel is kept.
            Context ctx = requireContext();
            SharedPreferences prefs = ctx.getSharedPreferences("unitv_prefs", android.content.Context.MODE_PRIVATE);
            int firstChannelId = canais.get(0).getStreamId();
            prefs.edit().putInt("last_channel_id", firstChannelId).commit();
            Log.d(TAG, "\ud83d\udcbe Saved first channel as default: " + firstChannelId);
        }
        
        // Create adapter if it doesn't exist and set it to RecyclerView
        if (adapter == null) {
            // The adapter is only built here when onCreateView has not set one. This click handler
            // does not call stopPlayer or set the adapter highlight itself. It relies on
            // createAndStartPlayer to pause the old stream and mark the new channel.
            adapter = new LiveStreamAdapter(requireContext(), canais, new LiveStreamAdapter.OnRequestNextPageListener() {
                @Override
                public void onRequestNextPage() {
                    if (!isLoading && !isLastPage && !isLoadingPrevious) {
                        loadNextPage();
                    }
                }

                @Override
                public boolean isLastPage() {
                    return isLastPage;
                }

                @Override
                public boolean isLoading() {
                    return isLoading || isLoadingPrevious;
                }
            }, canal -> {
                // Click handler: switch channel or open TvPlayerActivity
                Context context = getContext();
                if (context == null) return;

                // Debounce: ignore clicks while initializing or within 500ms of the last change
                long currentTime = System.currentTimeMillis();
                if (isInitializingPlayer || (currentTime - lastChannelChangeTime < INITIALIZATION_DEBOUNCE_MS)) {
                    return;
                }
                lastChannelChangeTime = currentTime;

                // Generate stream URL
                IptvSettings settings = new IptvSettings(context);
                String server = settings.getServerUrl();
                String username = settings.getUsername();
                String password = settings.getPassword();

                String streamUrl = (server != null ? server : "") + "/live/" + 
                            (username != null ? username : "") + "/" + 
                            (password != null ? password : "") + "/" + 
                            canal.getStreamId() + ".ts";

                // Save both channel ID and URL immediately when switching channels
                SharedPreferences prefs = context.getSharedPreferences("unitv_prefs", android.content.Context.MODE_PRIVATE);
                prefs.edit()
                    .putInt("last_channel_id", canal.getStreamId())
                    .putString("last_stream_url", streamUrl)
                    .commit(); // Use commit() for immediate synchronous save

                // Check if this is the same channel that's currently playing
                if (currentlyPlayingChannelId == canal.getStreamId()) {
                    // Same channel - navigate to TvPlayerActivity
                    showTvPlayerNavigationLoading();
                    
                    // Cancel ExoPlayerManager lifecycle before navigating
                    if (exoPlayerManager != null) {
                        exoPlayerManager.cancelLifecycle(true);
                    }
                    
                    // Set flag to indicate we're transitioning to fullscreen
                    isTransitioningToFullscreen = true;

                    Intent intent = new Intent(context, TvPlayerActivity.class);
                    intent.putExtra("stream_url", streamUrl);
                    intent.putExtra("channel_id", canal.getStreamId());
                    startActivity(intent);

                } else {
                    // Different channel - start new player after a small delay
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        createAndStartPlayer(canal, context);
                    }, 50);
                }
            }, mainActivityCallbacks);
            
            // Set adapter to RecyclerView
            recycler.setAdapter(adapter);
        } else {
            // Update existing adapter
            adapter.notifyDataSetChanged();
        }
        
        // Add new channels to smart cache for future use
        addChannelsToSmartCache(channels, startPosition);
        
        // Update pagination state
        if (startPosition == 0) {
            // currentOffset deve refletir total de canais carregados
            currentOffset = channels.size();
            // currentOffset only changes for loads starting at 0. It is then the number of rows
            // returned.
            Log.d(TAG, "\ud83d\udd04 Updated currentOffset after initial load: " + currentOffset + 
                " (loaded " + channels.size() + " channels)");
        }
        
        // Focus on target position if found
        if (targetPositionInWindow >= 0 && targetPositionInWindow < canais.size()) {
            final int finalTargetPosition = targetPositionInWindow;
            recycler.post(() -> {
                try {
                    recycler.scrollToPosition(finalTargetPosition);
                    
                    // Single attempt to focus
                    recycler.postDelayed(() -> {
                        View targetView = recycler.getLayoutManager().findViewByPosition(finalTargetPosition);
                        if (targetView != null) {
                            targetView.requestFocus();
                            Log.d(TAG, "\ud83c\udfaf Focused on position " + finalTargetPosition + " (" + (wasCacheHit ? "CACHE HIT" : "STANDARD") + ")");
                        }
                    }, 100);
                } catch (Exception e) {
                    Log.e(TAG, "Error focusing on target position", e);
                }
            });
        }
        
        // Initialize player only if not already initialized
        if (exoPlayerManager == null) {
            // ensurePlayerInitialized runs only when no manager exists.
            // restoreChannelStateOnFragmentReturn below still schedules its own start 500 ms
            // later.
            ensurePlayerInitialized();
        }
        // Restore player state using centralized method
        restoreChannelStateOnFragmentReturn();
        
        String cacheType = wasCacheHit ? "CACHE HIT" : "STANDARD CACHE";
        Log.d(TAG, "\ud83d\udce6 " + cacheType + ": Loaded " + channels.size() + " channels from " + 
              (startPosition == 0 ? "first pages" : "offset " + startPosition));
    }
    
    private void handleCacheError(VerticalGridView recycler) {
        isLoading = false;
        stopLoadingListaCanais();
        // The original loader is posted, so it runs after the current callback returns.
        Log.e(TAG, "\u274c All cache methods failed, using original loadInitialChannels");
        
        // Fallback to original implementation
        new Handler(Looper.getMainLooper()).post(() -> {
            loadInitialChannels(recycler);
        });
    }
    
    /**
     * Loads a page around the target channel (first attempt, not a retry)
     */
    private void loadChannelsWithTargetFocus(int targetChannelId, VerticalGridView recycler) {
        loadChannelsWithTargetFocus(targetChannelId, recycler, false);
    }
    
    /**
     * Finds the exact position of the target channel and loads a page containing it
     */
    private void loadChannelsWithTargetFocus(int targetChannelId, VerticalGridView recycler, boolean isRetry) {
        // No load runs while another is in progress, or without a saved target. Callers get no
        // signal that it was skipped.
        if (isLoading || targetChannelId == -1) {
            Log.d(TAG, "loadChannelsWithTargetFocus skipped - isLoading: " + isLoading + ", targetChannelId: " + targetChannelId);
            return;
        }
        
        Log.d(TAG, "loadChannelsWithTargetFocus starting search for channel: " + targetChannelId + " (isRetry: " + isRetry + ")");
        startLoadingListaCanais();
        isLoading = true;
        
        Context context = requireContext();
        Context appContext = context.getApplicationContext();
        
        new Thread(() -> {
            try {
                // Find the exact position of the target channel in the database
                AppDatabase database = DatabaseManager.getInstance(appContext).getDatabase();
                // A negative position means the channel is not among the non-adult rows.
                int targetPosition = database.liveStreamDao().getChannelPositionNonAdult(targetChannelId);
                
                Log.d(TAG, "loadChannelsWithTargetFocus - Target channel " + targetChannelId + " found at position: " + targetPosition);
                
                if (targetPosition >= 0) {
                    // Calculate page range around target channel
                    int pageStart = Math.max(0, targetPosition - 10); // 10 channels before
                    // Because pageStart is never more than 10 below the target, the middle term is
                    // at most 25, so the size always comes out as 40. For target 100: pageStart
                    // 90, max(25, 40) = 40, giving rows 90..129 with the target at index 10. For
                    // target 5: pageStart 0, max(20, 40) = 40, with the target at index 5.
                    int pageSize = Math.min(Math.max(targetPosition + 15 - pageStart, 40), 80); // 40-80 channels total
                    
                    // Load channels using full cache
                    HomeContentRepository repository = HomeContentRepository.getInstance(appContext);
                    repository.getChannelsWithSmartCache(pageStart, pageSize, new HomeContentRepository.HomeContentCallback<LiveStream>() {
                        @Override
                        public void onSuccess(List<LiveStream> channels) {
                            // Verify fragment is still attached before callback action
                            if (getContext() == null || !isAdded()) {
                                Log.w(TAG, "Fragment destroyed during loadChannelsWithTargetFocus onSuccess, skipping UI update");
                                return;
                            }
                            // Loading is cleared before the empty check. An empty page leaves the
                            // current list as it was.
                            isLoading = false;
                            stopLoadingListaCanais();
                            if (channels != null && !channels.isEmpty()) {
                                // Substitui a lista atual com o targetChannelId centralizado
                                canais.clear();
                                // The list is replaced by the window around the target.
                                canais.addAll(channels);
                                adapter.notifyDataSetChanged();
                                
                                // Add channels to smart cache for future navigation
                                addChannelsToSmartCache(channels, pageStart);
                                
                                // Update pagination state
                                validateAndUpdateCurrentOffset(pageStart + pageSize, "loadChannelsWithTargetFocus"); // Próxima página será a partir deste offset
                                // currentStartOffset and isFirstPage let loadPreviousPage extend
                                // the list upward from this window.
                                currentStartOffset = pageStart;
                                isFirstPage = (pageStart == 0);
                                // A short page means the end of the table was reached.
                                isLastPage = (channels.size() < pageSize); // Não há mais páginas se carregou menos que o pageSize
                                
                                // Find target channel object and get its position
                                int targetFoundPosition = 0;
                                LiveStream targetChannel = null;
                                
                                for (int i = 0; i < channels.size(); i++) {
                                    if (channels.get(i).getStreamId() == targetChannelId) {
                                        targetFoundPosition = i;
                                        targetChannel = channels.get(i);
                                        break;
                                    }
                                }
                                
                                // Update currentlyPlayingChannelId immediately
                                currentlyPlayingChannelId = targetChannelId;
                                // The target becomes the playing channel even if it is missing
                                // from the returned window.
                                if (adapter != null) {
                                    adapter.setCurrentlyPlayingChannel(targetChannelId);
                                }
                                
                                // Start the player for the target channel if it was found
                                if (targetChannel != null) {
                                    Log.d(TAG, "Found target channel " + targetChannelId + ", updating mini-player IMMEDIATELY");
                                    
                                    // Verify we're still on HomeFragment before initializing player
                                    if (getContext() != null && getView() != null) {
                                        createAndStartPlayer(targetChannel, requireContext());
                                        Log.d(TAG, "SUCCESS: Created mini-player immediately for target channel beyond cache: " + targetChannel.getName() + " (ID: " + targetChannelId + ")");
                                    }
                                }
                                
                                // Simple targeted focus
                                final int finalTargetFoundPosition = targetFoundPosition;
                                recycler.scrollToPosition(finalTargetFoundPosition);
                                
                                // Attempt to focus with one delayed retry
                                recycler.post(() -> {
                                    View targetView = recycler.getLayoutManager().findViewByPosition(finalTargetFoundPosition);
                                    if (targetView != null) {
                                        targetView.requestFocus();
                                        Log.d(TAG, "Successfully focused on reloaded target channel at position " + finalTargetFoundPosition + " (FAST)");
                                    } else {
                                        recycler.postDelayed(() -> {
                                            View retryView = recycler.getLayoutManager().findViewByPosition(finalTargetFoundPosition);
                                            if (retryView != null) {
                                                retryView.requestFocus();
                                                Log.d(TAG, "Successfully focused on reloaded target channel at position " + finalTargetFoundPosition + " (DELAYED)");
                                            }
                                        }, 50);
                                    }
                                });
                                
                                // Initialize player after focus if needed
                                if (!isInitializingPlayer && targetChannel == null) {
                                    // ensurePlayerInitialized only runs when the target was not in
                                    // the window. Otherwise the player has already been started
                                    // above.
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        ensurePlayerInitialized();
                                    }, 100);
                                }
                                
                                Log.d(TAG, "\u2705 Reloaded " + channels.size() + " channels with full cache. Target channel " + targetChannelId + " at position " + finalTargetFoundPosition);
                                
                                // Restore player state using centralized method
                                restoreChannelStateOnFragmentReturn();
                            }
                        }
                        
                        @Override
                        public void onError(Exception e) {
                            // Verify fragment is still attached before callback action
                            if (getContext() == null || !isAdded()) {
                                Log.w(TAG, "Fragment destroyed during loadChannelsWithTargetFocus onError, skipping fallback");
                                return;
                            }
                            Log.e(TAG, "Error loading channels with target focus using full cache", e);
                            isLoading = false;
                            stopLoadingListaCanais();
                            loadInitialChannels(recycler); // Fallback to default loading
                        }
                    });
                } else {
                    // Target channel not found in database - fallback to default loading
                    new Handler(Looper.getMainLooper()).post(() -> {
                        isLoading = false;
                        stopLoadingListaCanais();
                        // The two-argument overload passes false, so this path falls back to
                        // loadInitialChannels.
                        if (!isRetry) {
                            // This is the first attempt - target channel not found, load defaults
                            Log.w(TAG, "Target channel " + targetChannelId + " not found in database during specific search, falling back to default loading");
                            loadInitialChannels(recycler);
                        } else {
                            // Already a retry - load default first page and initialize player
                            Log.e(TAG, "Target channel " + targetChannelId + " not found even in retry, loading default first page and initializing player");
                            Context fallbackContext = requireContext().getApplicationContext();
                            new Thread(() -> {
                                try {
                                    AppDatabase db = DatabaseManager.getInstance(fallbackContext).getDatabase();
                                    // Last fallback: the first 20 non-adult rows, with the player
                                    // started after them.
                                    List<LiveStream> defaultPage = db.liveStreamDao().getPageNonAdult(INITIAL_PAGE_SIZE, 0);
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        if (defaultPage != null && !defaultPage.isEmpty()) {
                                            canais.clear();
                                            canais.addAll(defaultPage);
                                            adapter.notifyDataSetChanged();
                                            
                                            // Update pagination state after loading default page
                                            currentOffset = defaultPage.size();
                                            currentStartOffset = 0;
                                            isFirstPage = true;
                                            // Fewer than 20 rows means the whole table fits in
                                            // this page.
                                            isLastPage = (defaultPage.size() < INITIAL_PAGE_SIZE);
                                            Log.d(TAG, "\ud83d\udd04 Set currentOffset to: " + currentOffset + " after loading " + defaultPage.size() + " default channels");
                                            
                                            recycler.post(() -> {
                                                recycler.scrollToPosition(0);
                                                recycler.postDelayed(() -> {
                                                    View view = recycler.getLayoutManager().findViewByPosition(0);
                                                    if (view != null) view.requestFocus();
                                                }, 100);
                                            });
                                            
                                            // Initialize player unless already initializing
                                            if (!isInitializingPlayer) {
                                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                                    ensurePlayerInitialized();
                                                }, 150);
                                            }
                                            Log.d(TAG, "Loaded default channels as ultimate fallback and initialized player");
                                        }
                                    });
                                } catch (Exception e) {
                                    Log.e(TAG, "Error in ultimate fallback", e);
                                }
                            }).start();
                        }
                    });
                }
                
            } catch (Exception e) {
                Log.e(TAG, "Error in loadChannelsWithTargetFocus", e);
                new Handler(Looper.getMainLooper()).post(() -> {
                    isLoading = false;
                    stopLoadingListaCanais();
                });
            }
        }).start();
    }
    
    // Método original para fallback
    private void loadInitialChannels(VerticalGridView recycler) {
        startLoadingListaCanais();
        // State is reset before the worker starts. The worker then sets the window fields to match
        // what it loaded.
        isLoading = true;
        currentOffset = 0;
        isLastPage = false;
        isLoadingPrevious = false;
        isFirstPage = false;
        currentStartOffset = 0;

        Context context = requireContext();
        Context appContext = context.getApplicationContext();
        
        // Execute calls in background thread
        new Thread(() -> {
            try {
                AppDatabase db = DatabaseManager.getInstance(appContext).getDatabase();
        
                // Get the last saved/current channel ID
                SharedPreferences prefs = appContext.getSharedPreferences("unitv_prefs", android.content.Context.MODE_PRIVATE);
                int lastChannelId = prefs.getInt("last_channel_id", -1);
                
                Log.d(TAG, "Loading initial channels with last channel ID: " + lastChannelId);

                // Load enough items to include the current channel
                int channelPosition = -1;
                List<LiveStream> channels;
                int targetPositionInList = 0;
                
                if (lastChannelId != -1) {
                    // Find channel position in the database
                    channelPosition = db.liveStreamDao().getChannelPositionNonAdult(lastChannelId);
                    
                    Log.d(TAG, "Last channel " + lastChannelId + " found at position: " + channelPosition);
                    
                    if (channelPosition >= 0) {
                        // Load a range around the position
                        int pageStart = Math.max(0, channelPosition - 15);
                        // Window around the saved channel. For position 100: start 85, end 125,
                        // size max(40, 40) = 40, so rows 85..124 load with the target at index 15.
                        // For position 5: start 0, end 30, size 40, with the target at index 5.
                        // pageEnd - pageStart never exceeds 40, so the 80 cap is not reached here.
                        int pageEnd = channelPosition + 25;
                        int pageSize = Math.max(pageEnd - pageStart, 40); // Minimum 40 items
                        pageSize = Math.min(pageSize, 80); // Maximum 80 items
                        
                        channels = db.liveStreamDao().getPageNonAdult(pageSize, pageStart);
                        currentOffset = pageStart + pageSize;
                        currentStartOffset = pageStart;
                        targetPositionInList = channelPosition - pageStart;
                        isFirstPage = (pageStart == 0);
                        
                        Log.d(TAG, "Loading channels from " + pageStart + " to " + currentOffset + ", target position in list: " + targetPositionInList);
                    } else {
                        // Channel not found in database, load default page
                        Log.w(TAG, "Last channel " + lastChannelId + " not found in database, loading default page");
                        // A saved ID missing from the database gets the first INITIAL_PAGE_SIZE
                        // rows. currentOffset is set to 20 even if fewer rows come back.
                        channels = db.liveStreamDao().getPageNonAdult(INITIAL_PAGE_SIZE, 0);
                        currentOffset = INITIAL_PAGE_SIZE;
                        currentStartOffset = 0;
                        isFirstPage = true;
                    }
                } else {
                    // No saved channel, load default page
                    channels = db.liveStreamDao().getPageNonAdult(INITIAL_PAGE_SIZE, 0);
                    currentOffset = INITIAL_PAGE_SIZE;
                    currentStartOffset = 0;
                    isFirstPage = true;
                }
                
                // Use variables that are effectively final for lambda
                final List<LiveStream> finalChannels = channels;
                final int finalTargetPositionInList = targetPositionInList;
                
                // Update UI on main thread
                new Handler(Looper.getMainLooper()).post(() -> {
                    isLoading = false;
                    stopLoadingListaCanais();
            
                    if (finalChannels != null && !finalChannels.isEmpty()) {
                        canais.clear();
                        canais.addAll(finalChannels);
                        adapter.notifyDataSetChanged();
                        // The comparison is against INITIAL_PAGE_SIZE (20) even when a 40-row
                        // window was requested. A full 40-row window therefore leaves isLastPage
                        // false, and the adapter may ask for the next page. loadNextPage ignores
                        // that request.
                        isLastPage = finalChannels.size() < INITIAL_PAGE_SIZE;
                
                        recycler.post(() -> {
                            // Clamped for a window cut short near the end of the table. The row at
                            // that index is then checked and searched for if it does not match.
                            int targetPosition = Math.min(finalTargetPositionInList, finalChannels.size() - 1);
                            
                            // Ensure we have the correct channel at the target position
                            boolean targetFound = false;
                            if (lastChannelId != -1 && targetPosition < finalChannels.size()) {
                                LiveStream targetChannel = finalChannels.get(targetPosition);
                                if (targetChannel.getStreamId() == lastChannelId) {
                                    targetFound = true;
                                    Log.d(TAG, "Target channel " + lastChannelId + " found at correct position " + targetPosition);
                                } else {
                                    // Target channel not at expected position, search for it
                                    for (int i = 0; i < finalChannels.size(); i++) {
                                        if (finalChannels.get(i).getStreamId() == lastChannelId) {
                                            targetPosition = i;
                                            targetFound = true;
                                            Log.d(TAG, "Target channel " + lastChannelId + " found at different position " + i);
                                            break;
                                        }
                                    }
                                }
                            }
                            
                            if (!targetFound && lastChannelId != -1) {
                                Log.w(TAG, "Target channel " + lastChannelId + " not found in loaded list, using position 0");
                                targetPosition = 0;
                            }
                            
                            // Scroll to target position
                            recycler.scrollToPosition(targetPosition);
                            
                            // Focus on the item after scroll
                            final int finalTargetPosition = targetPosition;
                            recycler.postDelayed(() -> {
                                View focusedView = recycler.getLayoutManager().findViewByPosition(finalTargetPosition);
                                if (focusedView != null) {
                                    focusedView.requestFocus();
                                    Log.d(TAG, "Successfully focused on position " + finalTargetPosition);
                                } else {
                                    Log.w(TAG, "Could not find view at position " + finalTargetPosition + ", trying alternative focus");
                                    // Try to focus on a nearby item if exact position isn't found
                                    for (int offset = 1; offset <= 3; offset++) {
                                        int[] positions = {finalTargetPosition - offset, finalTargetPosition + offset};
                                        for (int pos : positions) {
                                            if (pos >= 0 && pos < finalChannels.size()) {
                                                View view = recycler.getLayoutManager().findViewByPosition(pos);
                                                if (view != null) {
                                                    view.requestFocus();
                                                    Log.d(TAG, "Fallback focus on position " + pos);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                    // If still no luck, focus on first visible item
                                    View firstItem = recycler.getLayoutManager().findViewByPosition(0);
                                    if (firstItem != null) {
                                        firstItem.requestFocus();
                                        Log.d(TAG, "Fallback focus on first visible item");
                                    }
                                }
                            }, 100);
                        });
                        
                        // If no saved channel was found, save the first channel as default
                        if (lastChannelId == -1 && !finalChannels.isEmpty()) {
                            int firstChannelId = finalChannels.get(0).getStreamId();
                            // The preferences object was obtained on the worker thread, but the
                            // commit runs here on the main thread.
                            boolean saved = prefs.edit().putInt("last_channel_id", firstChannelId).commit();
                            Log.d(TAG, "No last channel found, saved first channel as default: " + firstChannelId + ", success: " + saved);
                        }
                        
                        // Initialize player unless already initializing
                        if (!isInitializingPlayer) {
                            // Small delay to ensure RecyclerView positioning is complete
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                // 50 ms gives the scroll posted above time to run before the
                                // player starts.
                                ensurePlayerInitialized();
                            }, 50);
                        }

                        // Restore player state using centralized method
                        restoreChannelStateOnFragmentReturn();
                    } else {
                        Log.e(TAG, "No channels loaded!");
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Error loading initial channels", e);
                new Handler(Looper.getMainLooper()).post(() -> {
                    isLoading = false;
                    stopLoadingListaCanais();
                });
            }
        }).start();
    }
    
    // Pagination methods
    private void loadPreviousPage() {
        // Skip while loading or when the first page is already shown
        if (isLoadingPrevious || isFirstPage || isLoading) {
            // Neither direction loads while another load is in progress.
            return;
        }
        
        // Já no início
        if (currentStartOffset <= 0) {
            // A list that already starts at row 0 has nothing above it.
            isFirstPage = true;
            return;
        }
        
        // Remember the focused position
        VerticalGridView recycler;
        int targetFocusPosition = -1;
        // The focused adapter position is kept so focus can follow the row once new rows are
        // inserted above it.
        View root = getView();
        if (root != null) {
            recycler = root.findViewById(R.id.recyclerCanais);
            if (recycler != null && recycler.getFocusedChild() != null) {
                View focused = recycler.getFocusedChild();
                targetFocusPosition = recycler.getChildAdapterPosition(focused);
            }
        }
        
        // Throttling
        long now = System.currentTimeMillis();
        // Pages load at most once per PAGINATION_DELAY_MS. A call that comes too early is reposted
        // for the remaining time. For example, a call 40 ms after the last load is retried 110 ms
        // later. The retry passes through every guard again.
        if (now - lastPageLoadTime < PAGINATION_DELAY_MS) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(this::loadPreviousPage, 
                PAGINATION_DELAY_MS - (now - lastPageLoadTime));
            return;
        }
        lastPageLoadTime = now;
        
        isLoadingPrevious = true;
        startLoadingListaCanais();
        // With no context, isLoadingPrevious is cleared, but the list loading indicator started
        // above stays visible.
        final int finalTargetFocusPosition = targetFocusPosition;
        
        final Context contextCapture = getContext();
        if (contextCapture == null) {
            isLoadingPrevious = false;
            return;
        }
        
        // The window moves up by at most PAGE_SIZE and stops at row 0. With currentStartOffset
        // 120, rows 70..119 load (loadCount 50). With currentStartOffset 30, rows 0..29 load
        // (loadCount 30). loadCount is 0 only when the list already starts at row 0.
        int newStartOffset = Math.max(0, currentStartOffset - PAGE_SIZE);
        int loadCount = currentStartOffset - newStartOffset;
        
        if (loadCount <= 0) {
            isLoadingPrevious = false;
            isFirstPage = true;
            stopLoadingListaCanais();
            return;
        }
        
        // Get channels using full cache
        HomeContentRepository repository = HomeContentRepository.getInstance(contextCapture);
        
        repository.getChannelsWithSmartCache(
            newStartOffset, 
            loadCount, 
            new HomeContentRepository.HomeContentCallback<LiveStream>() {
            @Override
            public void onSuccess(List<LiveStream> previousChannels) {
                // Verify fragment is still attached before callback action
                if (getView() == null || getContext() == null || !isAdded()) {
                    Log.w(TAG, "Fragment destroyed during loadPreviousPage callback, skipping UI update");
                    isLoadingPrevious = false;
                    return;
                }
                
                if (previousChannels != null && !previousChannels.isEmpty()) {
                    // The rows go in ahead of the current ones, and only that range is reported to
                    // the adapter.
                    canais.addAll(0, previousChannels);
                    adapter.notifyItemRangeInserted(0, previousChannels.size());
                    
                    currentStartOffset = newStartOffset;
                    isFirstPage = (currentStartOffset == 0);
                    
                    View view = getView();
                    if (view != null) {
                        VerticalGridView recycler = view.findViewById(R.id.recyclerCanais);
                        if (recycler != null) {
                            // Inserting n rows at the front shifts every existing row down by n,
                            // so the previously focused row keeps focus at its new index. For
                            // example, focus on row 1 with 30 rows inserted moves focus to row 31.
                            // If nothing had focus, the index starts at -1, giving n - 1, which is
                            // the last inserted row.
                            int newFocusPosition = finalTargetFocusPosition + previousChannels.size();
                            recycler.scrollToPosition(newFocusPosition);
                            recycler.post(() -> {
                                if (recycler.getLayoutManager() != null) {
                                    View newFocusedView = recycler.getLayoutManager().findViewByPosition(newFocusPosition);
                                    if (newFocusedView != null) {
                                        newFocusedView.requestFocus();
                                    }
                                }
                            });
                        }
                    }
                    
                    Log.d(TAG, "\u2705 Loaded previous page with full cache. " + repository.getDynamicCacheInfo());
                } else {
                    // An empty result means nothing exists above, so loading upward stops.
                    isFirstPage = true;
                }
                
                isLoadingPrevious = false;
                stopLoadingListaCanais();
            }
            
            @Override
            public void onError(Exception e) {
                // Verify fragment is still attached before callback action
                if (getContext() == null || !isAdded()) {
                    Log.w(TAG, "Fragment destroyed during loadPreviousPage onError, skipping error handling");
                    return;
                }
                Log.e(TAG, "Error loading previous page with full cache", e);
                isLoadingPrevious = false;
                stopLoadingListaCanais();
            }
        });
    }
    
    private void loadNextPage() {
        // Lista completa já carregada - nada a fazer
        Log.d(TAG, "loadNextPage() called but complete list already loaded - ignoring");
        
        // Garante que o loading está desativado
        isLoading = false;
        // The adapter listener can still call this when isLastPage is false. Nothing is loaded;
        // the loading state and indicator are only cleared.
        stopLoadingListaCanais();
    }
    
    /**
     * Valida e atualiza o currentOffset de forma segura.
     * Não permite retroceder o offset enquanto a lista tiver canais.
     */
    private void validateAndUpdateCurrentOffset(int newOffset, String callerMethod) {
        int oldOffset = currentOffset;
        
        // Permite retroceder apenas quando a lista está vazia
        if (canais.isEmpty() || newOffset >= currentOffset) {
            currentOffset = newOffset;
            Log.d(TAG, "\u2705 " + callerMethod + " atualizou offset: " + 
                oldOffset + " \u2192 " + currentOffset + " (lista size: " + canais.size() + ")");
        } else {
            Log.w(TAG, "\u26a0\ufe0f " + callerMethod + " tentou retroceder offset de " + 
                oldOffset + " para " + newOffset + " - mantendo offset atual");
        }
    }
    
    public void stopPlayer() {
        // The public variant also clears the initialization flags. createAndStartPlayer uses
        // stopPlayer(false) to keep the flag it has just set.
        stopPlayer(true); // By default, reset initialization flags
    }

    private void stopPlayer(boolean resetInitFlags) {
        // Pause the player; it is not released here
        if (exoPlayerManager != null) {
            try {
                // Pause only; the player instance is kept. Errors here are ignored so the state
                // below is still reset.
                exoPlayerManager.pause();
            } catch (Exception e) {
                // Ignore errors during pause
            }
        }
        
        // Only reset these if we're really stopping (not transitioning to fullscreen)
        if (exoPlayerManager == null || !isGoingToFullscreen()) {
            // During a fullscreen transition the channel ID is kept so TvPlayerActivity and the
            // return path find the same channel.
            currentlyPlayingChannelId = -1;
            if (adapter != null) {
                adapter.setCurrentlyPlayingChannel(-1);
            }
        }
        
        // Always stop loading animation as it's a UI element
        stopLoadingAnimation();
        
        // Only reset initialization flags if requested
        if (resetInitFlags) {
            isInitializingPlayer = false;
            initializationStartTime = 0;
        }
    }
    
    /**
     * Check if we are going to fullscreen
     */
    private boolean isGoingToFullscreen() {
        return isTransitioningToFullscreen;
    }
    
    /**
     * Check and fix the adult flag of categories based on their names,
     * once per install, then reload the channel list
     */
    private void checkAndFixAdultContentFilter() {
        // Runs the category pass once while "adult_filter_fixed_v6" is unset. Every branch ends by
        // reloading the channel list.
        Context context = getContext();
        if (context == null) return;
        
        // Use SharedPreferences to track if we've already fixed this on this install
        SharedPreferences prefs = context.getSharedPreferences("adult_filter_prefs", Context.MODE_PRIVATE);
        boolean alreadyFixed = prefs.getBoolean("adult_filter_fixed_v6", false);
        
        if (!alreadyFixed) {
            Log.d(TAG, "Applying adult content filter correction...");
            
            new Thread(() -> {
                try {
                    AppDatabase db = DatabaseManager.getInstance(getContext()).getDatabase();
                    
                    // Update categories based on name keywords
                    List<Category> categories = db.categoryDao().getAll();
                    for (Category cat : categories) {
                        if (cat.getCategoryName() == null) continue;
                        // Matching is a lowercase substring test. For example, "Filmes Adultos"
                        // matches "adult". Names without any keyword have an existing adult flag
                        // removed.
                        String name = cat.getCategoryName().toLowerCase();
                        
                        boolean isAdult = name.contains("adulto") || name.contains("adult") || 
                                         name.contains("xxx") || name.contains("+18") ||
                                         name.contains("porno") || name.contains("porn") ||
                                         name.contains("sexy") || name.contains("sex");
                        
                        // The flag is only written when it differs from the stored value, so
                        // unchanged categories cause no update.
                        if (isAdult && !cat.isAdult()) {
                            db.categoryDao().updateIsAdult(cat.getCategoryId(), true);
                        } else if (!isAdult && cat.isAdult()) {
                            // Reset if it doesn't match current keywords
                            db.categoryDao().updateIsAdult(cat.getCategoryId(), false);
                        }
                    }
                    
                    // Special case: category 20 is always adult if it exists
                    try {
                        for (Category cat : categories) {
                            if ("20".equals(cat.getCategoryId())) {
                                if (!cat.isAdult()) {
                                    db.categoryDao().updateIsAdult("20", true);
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error updating category 20", e);
                    }
                    
                    // Mark as fixed for this version
                    prefs.edit().putBoolean("adult_filter_fixed_v6", true).apply();
                    
                    // Also invalidate caches to ensure fresh filtered results
                    try {
                        // The done flag is already stored at this point, so a failure while
                        // clearing caches does not run the pass again. The list is reloaded either
                        // way.
                        HomeContentRepository repository = 
                            HomeContentRepository.getInstance(getContext());
                        repository.forceAdultContentFilterFix();
                        
                        PersistentCacheManager cacheManager = 
                            new PersistentCacheManager(getContext());
                        cacheManager.clearAllCache();
                        
                        // Reload list on main thread to reflect changes
                        if (getActivity() != null) {
                            // The reload touches views, so it is sent to the UI thread. Without an
                            // activity, no reload happens.
                            getActivity().runOnUiThread(() -> {
                                if (recyclerCanais != null) {
                                    loadInitialChannelsFromCache(recyclerCanais);
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error clearing cache", e);
                        // Fallback to simple reload if cache clear fails
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                if (recyclerCanais != null) {
                                    loadInitialChannelsFromCache(recyclerCanais);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error in adult content filter correction", e);
                    // Fallback on error
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            if (recyclerCanais != null) {
                                loadInitialChannelsFromCache(recyclerCanais);
                            }
                        });
                    }
                }
            }).start();
        } else {
            // Already fixed, just load channels
            if (recyclerCanais != null) {
                loadInitialChannelsFromCache(recyclerCanais);
            }
        }
    }
    
    /**
     * Loads the current EPG event for the channel on a background thread
     */
    private void loadEpgForChannelAsync(LiveStream channel) {
        // A channel without an EPG ID clears the program views instead of leaving the previous
        // channel's text.
        if (channel == null || channel.getEpgChannelId() == null || channel.getEpgChannelId().trim().isEmpty()) {
            updateEpgViews(null);
            return;
        }
        
        // Skip while the channel list is loading
        if (isLoading) {
            // During a list load this returns without clearing, so the views keep their current
            // text.
            return;
        }
        
        Thread epgThread = new Thread(() -> {
            try {
                Context ctx = getContext();
                if (ctx == null) return;
                
                AppDatabase db = DatabaseManager.getInstance(ctx.getApplicationContext()).getDatabase();
                long now = System.currentTimeMillis();
                // The ID is trimmed before the query.
                String epgChannelId = channel.getEpgChannelId().trim();
                
                // Load EPG events for the channel
                List<EpgEvent> events = db.epgEventDao().getEventsForChannel(epgChannelId);
                EpgEvent currentEvent = null;
                
                if (events != null && !events.isEmpty()) {
                    // Find current event that is active now
                    for (EpgEvent event : events) {
                        if (event.start != null && event.stop != null) {
                            try {
                                long startTime = EpgHelper.parseEpgTime(event.start);
                                long stopTime = EpgHelper.parseEpgTime(event.stop);
                                
                                // Both ends are inclusive, and the first event that matches wins.
                                // Events with times that cannot be parsed are skipped.
                                if (now >= startTime && now <= stopTime) {
                                    currentEvent = event;
                                    break;
                                }
                            } catch (Exception e) {
                                // Skip invalid events
                            }
                        }
                    }
                }
                
                // Update UI on main thread
                final EpgEvent finalCurrentEvent = currentEvent;
                
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The result is dropped if the fragment lost its view while the query ran.
                    if (getContext() != null && getView() != null) {
                        updateEpgViews(finalCurrentEvent);
                    }
                });
                
            } catch (Exception e) {
                // Silently fail
            }
        });
        
        // Low priority and a name that includes the stream ID, so EPG threads can be told apart.
        epgThread.setPriority(Thread.MIN_PRIORITY);
        epgThread.setName("epg-loader-" + channel.getStreamId());
        epgThread.start();
    }
    
    
    private void updateEpgInfoForChannel(LiveStream channel) {
        if (channel == null) {
            updateEpgViews(null);
            return;
        }
        
        // Load EPG for channel on background thread to avoid blocking UI
        new Thread(() -> {
            try {
                Context ctx = getContext();
                if (ctx == null) return;
                
                AppDatabase db = DatabaseManager.getInstance(ctx.getApplicationContext()).getDatabase();
                
                EpgEvent currentEvent = null;
                if (channel.getEpgChannelId() != null && !channel.getEpgChannelId().trim().isEmpty()) {
                    // Get all events for this channel and find the current one
                    List<EpgEvent> events = db.epgEventDao().getEventsForChannel(channel.getEpgChannelId());
                    if (events != null && !events.isEmpty()) {
                        long currentTime = System.currentTimeMillis();
                        for (EpgEvent event : events) {
                            if (event.start != null && event.stop != null) {
                                try {
                                    long startTime = EpgHelper.parseEpgTime(event.start);
                                    long stopTime = EpgHelper.parseEpgTime(event.stop);
                                    
                                    if (currentTime >= startTime && currentTime <= stopTime) {
                                        currentEvent = event;
                                        break;
                                    }
                                } catch (Exception e) {
                                    // Continue to next event if parsing fails
                                }
                            }
                        }
                    }
                }
                
                // Update UI on main thread
                final EpgEvent finalCurrentEvent = currentEvent;
                // updateEpgViews returns early when the view is gone, so posting without a check
                // is harmless here.
                new Handler(Looper.getMainLooper()).post(() -> updateEpgViews(finalCurrentEvent));
                
            } catch (Exception e) {
                // Clear EPG views on error
                new Handler(Looper.getMainLooper()).post(() -> updateEpgViews(null));
            }
        }).start();
    }
    
    private void updateEpgViews(EpgEvent currentEvent) {
        View root = getView();
        if (root == null) return;
        
        TextView timeTextView = root.findViewById(R.id.horario_prog_atual_home);
        TextView programTextView = root.findViewById(R.id.prog_atual_home);
        
        if (currentEvent != null) {
            // Show current program info
            if (programTextView != null) {
                // A blank title is shown as a generic label rather than an empty line.
                String title = (currentEvent.title != null && !currentEvent.title.trim().isEmpty()) 
                    ? currentEvent.title 
                    : "Programa atual";
                programTextView.setText(title);
            }
            
            if (timeTextView != null) {
                String timeRange = formatEpgTimeRange(currentEvent.start, currentEvent.stop);
                timeTextView.setText(timeRange);
            }
        } else {
            // Empty strings when no EPG data is available
            if (programTextView != null) {
                programTextView.setText("");
            }
            
            if (timeTextView != null) {
                timeTextView.setText("");
            }
        }
    }
    
    private String formatEpgTimeRange(String startTime, String stopTime) {
        if (startTime == null || stopTime == null) {
            return "";
        }
        
        try {
            // Convert timestamps to local display time
            String startTimeStr = EpgHelper.formatTimeForDisplay(startTime);
            String stopTimeStr = EpgHelper.formatTimeForDisplay(stopTime);
            
            // "--:--" is the placeholder returned by formatTimeForDisplay. If either end has it,
            // no range is shown. Otherwise the result has the form "20:00-21:00".
            if ("--:--".equals(startTimeStr) || "--:--".equals(stopTimeStr)) {
                return "";
            }
            
            return startTimeStr + "-" + stopTimeStr;
        } catch (Exception e) {
            return "";
        }
    }
    
    private void startLoadingAnimation() {
        if (progressLoadingHome != null) {
            progressLoadingHome.setVisibility(View.VISIBLE);
            Drawable drawable = progressLoadingHome.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        }
    }
    
    private void stopLoadingAnimation() {
        if (progressLoadingHome != null) {
            progressLoadingHome.setVisibility(View.GONE);
            Drawable drawable = progressLoadingHome.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
        }
    }
    
    // Methods to control the channel list loading animation
    private void startLoadingListaCanais() {
        if (loadingListaCanais != null) {
            loadingListaCanais.setVisibility(View.VISIBLE);
            Drawable drawable = loadingListaCanais.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        }
    }
    
    private void stopLoadingListaCanais() {
        if (loadingListaCanais != null) {
            loadingListaCanais.setVisibility(View.GONE);
            Drawable drawable = loadingListaCanais.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
        }
    }
    
    // Call changeChannel API
    private void callChangeChannelApi(int streamId) {
        Context context = getContext();
        if (context == null) return;
        UnifiedAuthenticationManager authManager = new UnifiedAuthenticationManager(context);
        try {
            // The stream ID is added to the auth map that is sent as the request parameters.
            Map<String, String> authParams = authManager.getMiddlewareAuthData();
            authParams.put("stream", String.valueOf(streamId));
            IptvSettings settings = new IptvSettings(context);
            String baseUrl = settings.getServerUrl();
            String user = settings.getUsername();
            String pass = settings.getPassword();
            // Without a server URL or credentials, no request is sent.
            if (baseUrl == null || baseUrl.isEmpty() || user == null || pass == null) {
                return;
            }
            // Sent without waiting for a result. Responses, failures and exceptions are all
            // ignored.
            ApiManager.getXtreamApi(baseUrl, context)
                .changeChannel(user, pass, authParams)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // Response handled silently
                    }
                    
                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // API failure handled silently
                    }
                });
        } catch (Exception e) {
            // API call exception handled silently
        }
    }
    
    /**
     * Get stream URL with specified extension (.ts or .m3u8)
     * Removes any existing extension (.ts or .m3u8) and adds the specified extension
     * 
     * @param originalUrl The original stream URL
     * @param useM3u8 If true, uses .m3u8 extension; otherwise uses .ts
     * @return The URL with the correct extension
     */
    private String getUrlWithExtension(String originalUrl, boolean useM3u8) {
        if (originalUrl == null || originalUrl.isEmpty()) {
            return originalUrl;
        }
        
        // Remove existing extension if present
        String urlWithoutExtension = originalUrl;
        // Only one trailing .ts or .m3u8 is removed. For example, ".../123.ts" with useM3u8 true
        // becomes ".../123.m3u8". A URL without either extension just gets the new one appended.
        if (urlWithoutExtension.endsWith(".ts")) {
            urlWithoutExtension = urlWithoutExtension.substring(0, urlWithoutExtension.length() - 3);
        } else if (urlWithoutExtension.endsWith(".m3u8")) {
            urlWithoutExtension = urlWithoutExtension.substring(0, urlWithoutExtension.length() - 5);
        }
        
        // Add the desired extension
        return urlWithoutExtension + (useM3u8 ? ".m3u8" : ".ts");
    }
    
    /**
     * Saves the currently playing channel ID to SharedPreferences
     */
    private void saveCurrentPlayingChannelToPrefs() {
        // -1 is never written, so a stopped player does not erase the last channel saved.
        if (currentlyPlayingChannelId == -1) return;
        try {
            Context context = getContext();
            if (context == null) return;
            SharedPreferences prefs = context.getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE);
            boolean saved = prefs.edit().putInt("last_channel_id", currentlyPlayingChannelId).commit();
            if (saved) {
                Log.d(TAG, "Successfully saved currently playing channel " + currentlyPlayingChannelId + " to preferences");
            } else {
                Log.w(TAG, "Failed to save currently playing channel " + currentlyPlayingChannelId + " to preferences");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error saving currently playing channel to preferences", e);
        }
    }
    
    /**
     * Retry player with alternative stream extension (.ts or .m3u8)
     * Alternates extensions on each attempt
     * 
     * @param canal The LiveStream to retry
     * @param ctx The Context
     * @param originalUrl The original stream URL
     */
    private void retryPlayerWithAlternativeExtension(LiveStream canal, Context ctx, String originalUrl) {
        if (canal == null || ctx == null || originalUrl == null) {
            return;
        }
        
        // Increment retry count
        currentRetryCount++;
        
        long retryDelay;
        // Attempts 1..10 wait 1 s. Attempts 11..15 wait 5 s. On the 16th attempt the counter drops
        // to 0 and that attempt still waits 5 s, so the next one counts as attempt 1 again.
        // onReady sets the counter back to 0 whenever playback starts.
        if (currentRetryCount > MAX_RETRY_ATTEMPTS) {
            // After max retries, wait longer before next attempt
            if (currentRetryCount > 15) {
                currentRetryCount = 0; // Reset and start over
            }
            retryDelay = 5000;
        } else {
            // Wait 1 second before retrying
            retryDelay = 1000;
        }
        
        // Alternate between .m3u8 and .ts
        useM3u8Extension = !useM3u8Extension;
        
        // Get URL with new extension
        String retryUrl = getUrlWithExtension(originalUrl, useM3u8Extension);
        
        // The flag starts false and is flipped before each attempt, so the first retry uses .m3u8
        // and the next uses .ts again. onReady puts it back to false.
        Log.d(TAG, "Retrying player (attempt " + currentRetryCount + ") with " + (useM3u8Extension ? ".m3u8" : ".ts") + " extension");
        
        // Schedule retry after delay
        retryHandler.postDelayed(() -> {
            // A retry that fires after the player was released or the view destroyed does nothing.
            if (exoPlayerManager == null || getContext() == null || getView() == null) {
                return;
            }
            
            try {
                // Retry with new extension using ExoPlayerManager
                exoPlayerManager.play(retryUrl);
                
                // The URL is only recorded after play() returns without throwing.
                lastAttemptedUrl = retryUrl;
                
            } catch (Exception e) {
                Log.e(TAG, "Error during player retry", e);
            }
        }, retryDelay);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // checkAndFixAdultContentFilter reloads the list in every branch. This load runs on each
        // view creation, in addition to the one started in onCreateView.
        super.onViewCreated(view, savedInstanceState);
        
        // Check and fix adult content filter based on category names
        checkAndFixAdultContentFilter();
        
        // Initialize loading components when view is created
        progressLoadingHome = view.findViewById(R.id.progressLoadingHome);
        loadingListaCanais = view.findViewById(R.id.loadingListaCanais);
        recyclerCanais = view.findViewById(R.id.recyclerCanais);
        // menuSuperior is only assigned here. restorePlayerToMini null-checks it.
        menuSuperior = view.findViewById(R.id.menuSuperior);
        
        // Ensure RecyclerView is focusable and request focus
        if (recyclerCanais != null) {
            recyclerCanais.setFocusable(true);
            recyclerCanais.setFocusableInTouchMode(true);
            recyclerCanais.requestFocus();
        }
        
        // Restore channel state when view is recreated
        restoreChannelStateOnFragmentReturn();
    }
    
    // PlayerListener implementation
    @Override
    public void onBuffering() {
        startLoadingAnimation();
    }
    
    @Override
    public void onReady() {
        // Successful playback resets the retry state, so the next failure starts again at 1 s with
        // .ts next.
        stopLoadingAnimation();
        // Reset retry counter on successful playback
        currentRetryCount = 0;
        useM3u8Extension = false; // Reset to start with .ts next time
    }
    
    @Override
    public void onEnded() {
        stopLoadingAnimation();
    }
    
    @Override
    public void onIdle() {
        // Player is in idle state
    }
    
    @Override
    public void onTracksChanged(Tracks tracks) {
        // Tracks changed - not used
    }
    
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Playing state changed - not used
    }
    
    @Override
    public void onBandwidthChanged(long bitrate) {
        // Bandwidth changed - not used
    }
    
    @Override
    public void onPlayerError(PlaybackException error) {
        Log.e(TAG, "Player error: " + error.getMessage());
    }
}

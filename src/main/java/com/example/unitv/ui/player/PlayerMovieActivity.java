/*
 * Runs the full-screen TV playback screen for one movie or one series episode on top of the shared
 * player handed out by ExoPlayerManager. onCreate reads the intent, records the title in watch
 * history, builds the views and option rows, fills in the title and poster, attaches to the player
 * and then starts playback. Movies first wait for their database row; episodes start at once from
 * the intent data. The D-pad moves between three stacked layers: the video, a controls overlay
 * that hides itself, and an options row for resolution, aspect ratio and episodes. A language
 * modal captures keys while it is open. Resolution, aspect ratio, the current series episode and
 * the track languages are kept in SharedPreferences and applied again on every tracks change; when
 * an episode ends, the next one by season and episode number plays.
 */
package com.example.unitv.ui.player;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.bumptech.glide.Glide;
import com.example.unitv.R;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.AspectRatioOption;
import com.example.unitv.model.ResolutionOption;
import com.example.unitv.model.SeriesInfo;
import com.example.unitv.model.TrackItem;
import com.example.unitv.model.VodInfo;
import com.example.unitv.model.VodStream;
import com.example.unitv.model.WatchProgress;
import com.example.unitv.player.DelayedRenderersFactory;
import com.example.unitv.player.DelayedSubtitleProcessor;
import com.example.unitv.repository.VodInfoRepository;
import com.example.unitv.ui.BaseActivity;
import com.example.unitv.ui.components.LanguageConfigModal;
import com.example.unitv.ui.components.players.ExoPlayerManager;
import com.example.unitv.ui.components.players.PlayerListener;
import com.example.unitv.util.IptvSettings;
import com.example.unitv.util.SubtitleSettingsManager;
import com.example.unitv.util.WatchHistoryManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps per-screen state around the shared player: the current title, layer visibility, seek
 * counters and jobs on several main-looper handlers. releasePlayer cancels the jobs posted on the
 * named handlers and unhooks the subtitle processor, but leaves the player object to its manager.
 */
public class PlayerMovieActivity extends BaseActivity {
    private VodInfoRepository vodInfoRepository;
    /**
     * Obtained in onCreate before any load runs; the movie row and saved watch progress are both
     * read through it on background threads.
     */
    private DatabaseManager databaseManager;
    /**
     * The movie's database row, set from the worker thread in loadVodStreamInfo.
     * startMoviePlayback needs it for the stream id and container extension and does nothing while
     * it is null. The series path never sets it.
     */
    private VodStream currentVodStream;
    /**
     * Process-wide manager from getInstance. Play, pause, seek, position and duration queries on
     * this screen go through it, while the player field below is used for track, size and ratio
     * settings.
     */
    private ExoPlayerManager exoPlayerManager;
    private WatchHistoryManager historyManager;
    private LanguageConfigModal languageConfigModal;
    private DelayedSubtitleProcessor subtitleProcessor;
    private SubtitleSettingsManager subtitleSettingsManager;
    private DefaultTrackSelector trackSelector;

    // SharedPreferences file for app settings
    private static final String PREFS_UNITV   = "unitv_prefs";

    // UI Components (no more custom controls)
    private PlayerView playerView;
    private ImageView moviePoster;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView movieNameText;
    private ProgressBar progressBar;
    
    // Three-layer architecture containers
    private View controlsContainer;      // Layer 2: Main controls (progress, play/pause)
    private View optionsContainer;       // Layer 3: Configuration options (resolutions, episodes)
    /**
     * Loading overlay shown only by showLoadingProgress, when buffering is reported while the
     * player is not playing, and hidden again on play, on end and at player setup.
     */
    private View progressContainer;      // Progress overlay for loading/bandwidth visualization
    
    private TextView bandwidthTextView;
    private ImageView loadingImageView;
    
    // Bandwidth monitoring
    private long currentBandwidth = 0; // bits per second
    private boolean isBuffering = false;
    
    // Loading animation
    private AnimationDrawable loadingAnimation;
    /**
     * Main-looper handler that carries the bandwidth text and loading overlay changes, so those
     * view updates run on the main thread whichever thread calls them. It is created in
     * initializeViews, before any of them can be posted.
     */
    private Handler bandwidthHandler;
    
    // Player controls (only for progress bar interaction)
    private Handler progressHandler = new Handler(Looper.getMainLooper());
     
    // Intent data
    private int streamId = -1;
    /**
     * Chooses between the episode path and the movie path throughout: info loading, history, the
     * episode row, the start of playback and what onEnded does.
     */
    private boolean isSeries = false; // True if playing a series episode
    /**
     * Keys the saved current-episode prefs. It stays -1 when the extra is missing, and then
     * saveCurrentSeriesEpisode writes nothing.
     */
    private int seriesId = -1; // Series ID for navigation
    private SeriesInfo currentSeriesInfo; // Current series info for episode navigation
    /**
     * Replaced on episode choice and on auto-advance; streamId is kept equal to its id so that the
     * progress lookup and history use the new episode.
     */
    private SeriesInfo.Episode currentEpisode; // Current episode being played
    /**
     * Milliseconds taken from the intent. loadAndResumeWatchProgress uses it once and then resets
     * it to -1, so later episodes fall back to their saved progress. Zero or a negative value
     * means no requested position.
     */
    private long startPosition = -1;

    // Data
    private VodInfo currentVodInfo;

    // Controls hiding functionality
    private Handler controlsHandler = new Handler(Looper.getMainLooper());
    /**
     * Hides only the controls layer. It is posted 8 s after playback starts and 5 s after Enter or
     * Up reveals the controls, and is removed whenever playback stops so that paused controls stay
     * on screen.
     */
    private Runnable hideControlsRunnable = () -> {
        if (controlsContainer != null) {
            Log.d(TAG, "Hiding controls container");
            controlsContainer.setVisibility(View.GONE);
        }
    };

    // Progressive seek functionality
    private static final long SEEK_INCREMENT_MS = 10000; // 10 seconds
    /**
     * Step used once CONSECUTIVE_SEEKS_THRESHOLD presses in one direction have been counted.
     */
    private static final long SEEK_INCREMENT_LARGE_MS = 60000; // 1 minute
    /**
     * Used as the idle time after the last seek key before resetSeekRunnable clears both counters,
     * so a pause of 15 s brings the step back to 10 s.
     */
    private static final long SEEK_INCREMENT_RESET_MS = 15000; // 15 seconds for reset logic
    /**
     * With 5, presses one to four step 10 s and the fifth and later presses step 60 s. For
     * example, five left presses from 10:00 go to 9:50, 9:40, 9:30, 9:20 and then 8:20.
     */
    private static final int CONSECUTIVE_SEEKS_THRESHOLD = 5;
    
    /**
     * Only one direction counts at a time: a press in one direction sets the other counter back to
     * zero.
     */
    private int consecutiveLeftSeeks = 0;
    private int consecutiveRightSeeks = 0;
    private Handler resetSeekHandler = new Handler(Looper.getMainLooper());
    /**
     * Re-posted on every seek key after the old post is removed, so it fires only after 15 s with
     * no seek press.
     */
    private Runnable resetSeekRunnable = () -> {
        // Reset seek counters after timeout
        consecutiveLeftSeeks = 0;
        consecutiveRightSeeks = 0;
    };

    // Seek preview functionality
    private Handler seekPreviewHandler = new Handler(Looper.getMainLooper());
    /**
     * Stored once so that removeCallbacks finds the very instance that was posted; a fresh method
     * reference on each call would not match.
     */
    private Runnable hideSeekPreviewRunnable = this::hideSeekPreview;
    /**
     * While true, updateProgress leaves the time text and the bar on the target shown by
     * showSeekPreview. It is cleared 2 s after the last seek press.
     */
    private boolean isShowingSeekPreview = false;
    private static final String TAG = "PlayerMovieActivity";
    
    private long lastProgressSaveTime = 0;
    
    // Manual seek functionality
    private boolean isManualSeekInProgress = false;
    /**
     * Carries the delayed re-enabling of auto-save after an episode switch; releasePlayer clears
     * all of its messages.
     */
    private Handler manualSeekHandler = new Handler(Looper.getMainLooper());
    
    // Auto-save control
    private boolean shouldPauseAutoSave = false;

    // RecyclerView components
    private HorizontalGridView resolutionGridView; // Layer 3 - Resolution configuration
    private HorizontalGridView aspectRatioGridView; // Layer 3 - Aspect ratio configuration
    private HorizontalGridView episodesGridView; // Layer 3 - Episode selection
    private TextView selectEpisodeLabel; // Layer 3 - Episode selection label
    private ResolutionAdapter resolutionAdapter;
    private ResolutionOption chosenResolution; // limits every player this screen gets (onTracksChanged)
    private AspectRatioAdapter aspectRatioAdapter;
    private EpisodeAdapter episodeAdapter;
    
    // ExoPlayer instance
    private ExoPlayer player;
    private DefaultRenderersFactory renderersFactory;

    // Runnable for progress updates
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Self-rescheduling tick: it runs about once a second on the main looper until
            // releasePlayer removes it. startProgressUpdates removes it before posting, so only
            // one chain runs.
            updateProgress();
            // Schedule next update every 1 second
            if (progressHandler != null && exoPlayerManager != null) {
                progressHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The order matters. The ids come from the intent first, because history, the episode row and
     * loading all branch on isSeries. The player is attached before the modal is set up, because
     * the modal uses the manager's renderers factory and the player view. Playback is started
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_vod);
        
        // Initialize singleton ExoPlayerManager
        exoPlayerManager = ExoPlayerManager.getInstance(this);

        // Initialize components and check intent data first
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1, which loadAndResumeWatchProgress treats as no requested
            // position.
            startPosition = intent.getLongExtra("start_position", -1);
            
            // Check if this is series content
            if (intent.hasExtra("series_info") && intent.hasExtra("episode_info")) {
                isSeries = true;
                // Both the series and the episode extras must be present to take the series path;
                // an intent that carries only stream_id is a movie.
                currentSeriesInfo = (SeriesInfo) intent.getSerializableExtra("series_info");
                currentEpisode = (SeriesInfo.Episode) intent.getSerializableExtra("episode_info");
                seriesId = intent.getIntExtra("series_id", -1);
                if (currentEpisode != null) {
                    // The episode id doubles as the stream id, so a null episode leaves streamId
                    // at -1 and the screen closes below.
                    streamId = currentEpisode.getId();
                }
                // Check if this is a rebuffer to continue in the same session
                if (intent.hasExtra("rebuffer") && intent.getBooleanExtra("rebuffer", false)) {
                    // Prepare for content change by releasing/stopping current media
                    exoPlayerManager.stop();
                    // Start playing like it's the first time
                    startPlayback();
                }
            } else if (intent.hasExtra("stream_id")) {
                // This is regular movie content
                isSeries = false;
                // The movie path reads stream_id; if it is missing too, streamId stays -1.
                streamId = intent.getIntExtra("stream_id", -1);
            }
        }
        
        // Only -1 is rejected here. Other non-positive ids pass this check, and then
        // loadVodStreamInfo and loadAndResumeWatchProgress skip their database reads.
        if (streamId == -1) {
            Log.e(TAG, "No valid content ID provided");
            finish();
            return;
        }

        // Initialize manager and register the origin (only now we have ids)
        historyManager = new WatchHistoryManager(this);
        if (isSeries) {
            historyManager.recordSeries(seriesId);

            // persist the series -> current episode resume (only when we have an episode)
            if (currentEpisode != null) {
                // Stores this episode as the series' current one before anything plays, so it is
                // remembered even if the screen is left at once.
                saveCurrentSeriesEpisode();
            }
        } else {
            // Movies are recorded by stream id, series by series id, so history holds the series
            // and not each of its episodes.
            historyManager.recordMovie(streamId);
        }

        // initializeViews reads isSeries, so it must follow the intent parsing. It also restores
        // the saved resolution, which only records the choice because no player is attached yet;
        // initializePlayer applies it later.
        initializeViews();
        setupVodInfoRepository();
        // Both must be in place before the loads below, which fall back to the database or a
        // placeholder when the repository or the database is missing.
        setupDatabase();
        // Inicializar SubtitleSettingsManager
        Log.d(TAG, "\ud83d\udd27 Inicializando SubtitleSettingsManager");
        subtitleSettingsManager = new SubtitleSettingsManager(this);
        Log.d(TAG, "\u2705 SubtitleSettingsManager inicializado: " + 
            (subtitleSettingsManager != null));
        
        // Load movie info based on content type
        if (isSeries) {
            // The series and episode data came with the intent, so this only fills the UI and
            // starts no network or database read.
            loadSeriesInfo();
        } else {
            // The database and API loads run side by side. The database result is shown only while
            // currentVodInfo is still null, so the API data wins whichever finishes first.
            loadMovieInfoFromDatabase();
            loadMovieInfo();
        }
        // Must come before setupConfigurationModal and before playback, so that the listener is
        // installed when the first tracks arrive.
        initializePlayer();
        
        // Inicializar modal de configuração após o player ser criado
        setupConfigurationModal();
        // Movies wait for their database row because the container extension comes from it;
        // episodes carry their own extension.
        if (!isSeries) {
            loadVodStreamInfo();
        } else {
            // Start playback immediately for series
            onVodStreamLoaded();
        }
    }

    /**
     * Binds each layer's views and sets the starting state: controls shown, options hidden, and
     * the episode row shown only for series. Each view is null-checked on its own, so a layout
     * that lacks one still opens.
     */
    private void initializeViews() {
        // Layer 1: ExoPlayer fundo
        playerView = findViewById(R.id.player_view);
        moviePoster = findViewById(R.id.imageView9);

        // Layer 2: Controls overlay (series controls)
        currentTimeText = findViewById(R.id.textView2);
        totalTimeText = findViewById(R.id.textView3);
        movieNameText = findViewById(R.id.textView5);
        progressBar = findViewById(R.id.progressBar_vod);
        controlsContainer = findViewById(R.id.playercontrols_container_series);
        optionsContainer = findViewById(R.id.options_container); // Layer 3
        
        // Loading overlay views
        progressContainer = findViewById(R.id.progress_container);
        bandwidthTextView = findViewById(R.id.textView28); // Kbps ou MB/s
        loadingImageView = findViewById(R.id.imageView29);
        // Created here, before any loading overlay or bandwidth update can be posted to it.
        bandwidthHandler = new Handler(Looper.getMainLooper());
        
        // Layer 3: Options overlay (configuration & episodes)
        resolutionGridView = findViewById(R.id.resolucao_btns);
        aspectRatioGridView = findViewById(R.id.proporcao_btns);
        selectEpisodeLabel = findViewById(R.id.select_epsode_label);
        episodesGridView = findViewById(R.id.episodes_btns);
        
        // Initialize episode selection elements for series
        if (isSeries) {
            if (selectEpisodeLabel != null) selectEpisodeLabel.setVisibility(View.VISIBLE);
            if (episodesGridView != null) episodesGridView.setVisibility(View.VISIBLE);
        } else {
            // Hide episode selection for movies
            if (selectEpisodeLabel != null) selectEpisodeLabel.setVisibility(View.GONE);
            if (episodesGridView != null) episodesGridView.setVisibility(View.GONE);
        }
        // Initial state - controls visible, options hidden
        if (controlsContainer != null) controlsContainer.setVisibility(View.VISIBLE);
        if (optionsContainer != null) optionsContainer.setVisibility(View.GONE);
        
        // Set up navigation button for language/subtitle configuration
        View configLanguageBtn = findViewById(R.id.config_language_btn);
        if (configLanguageBtn != null) {
            Log.d(TAG, "\u2705 Bot\u00e3o de idiomas encontrado, configurando listener");
            // The options row is hidden after the modal opens, so the modal is not shown over the
            // options row.
            configLanguageBtn.setOnClickListener(v -> {
                Log.d(TAG, "\ud83c\udf9b\ufe0f Bot\u00e3o de idiomas clicado - abrindo modal de configura\u00e7\u00e3o");
                showConfigurationModal();
                // Hide options container when opening modal
                if (optionsContainer != null) {
                    optionsContainer.setVisibility(View.GONE);
                }
            });
        } else {
            Log.e(TAG, "\u274c Bot\u00e3o de idiomas n\u00e3o encontrado (ID: config_language_btn)");
        }
        
        // Initialize configuration options
        initializeConfigurationOptions();
        
        // Initialize episode selection for series
        if (isSeries) {
            initializeEpisodeSelection();
        }
    }
    
    /**
     * Both option rows get the same setup: one row of fixed height, aligned focus scrolling and no
     * item animator. Then the options are filled, the click handler is hooked and the saved choice
     * is restored. A row whose grid is absent from the layout is skipped.
     */
    private void initializeConfigurationOptions() {
        // Initialize resolution configuration
        if (resolutionGridView != null) {
            resolutionAdapter = new ResolutionAdapter(this);
            resolutionGridView.setAdapter(resolutionAdapter);
            resolutionGridView.setNumRows(1);
            // Row height and spacing are given in pixels, which is what the leanback setters take.
            resolutionGridView.setRowHeight(84);
            resolutionGridView.setItemSpacing(16);
            // FOCUS_SCROLL_ALIGNED keeps the focused item at the row's alignment point while focus
            // moves along the row.
            resolutionGridView.setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ALIGNED);
            resolutionGridView.setItemAnimator(null);
            resolutionGridView.setHasFixedSize(true);
            resolutionGridView.setFocusable(true);
            
            // Set up resolution options
            List<ResolutionOption> resolutions = createResolutionOptions();
            resolutionAdapter.updateResolutions(resolutions);
            
            // Set click listener for resolution changes
            resolutionAdapter.setOnResolutionClickListener(this::onResolutionSelected);
            
            // Restore saved resolution selection
            restoreResolutionPreference(resolutions);
        }
        
        // Initialize aspect ratio configuration
        if (aspectRatioGridView != null) {
            aspectRatioAdapter = new AspectRatioAdapter(this);
            aspectRatioGridView.setAdapter(aspectRatioAdapter);
            aspectRatioGridView.setNumRows(1);
            aspectRatioGridView.setRowHeight(84);
            aspectRatioGridView.setItemSpacing(16);
            aspectRatioGridView.setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ALIGNED);
            aspectRatioGridView.setItemAnimator(null);
            aspectRatioGridView.setHasFixedSize(true);
            aspectRatioGridView.setFocusable(true);
            
            // Set up aspect ratio options
            List<AspectRatioOption> aspectRatios = createAspectRatioOptions();
            aspectRatioAdapter.updateAspectRatios(aspectRatios);
            
            // Set click listener for aspect ratio changes
            aspectRatioAdapter.setOnAspectRatioClickListener(this::onAspectRatioSelected);
            
            // Restore saved aspect ratio selection
            restoreAspectRatioPreference(aspectRatios);
        }
    }
    
    /**
     * limitVideoSize reads the int as a code: -1 for Auto, 0 caps at 1920x1080 and 1 caps at
     * 1280x720. The display names are also the values stored as the preference, so renaming one
     * means an older saved choice no longer matches.
     */
    private List<ResolutionOption> createResolutionOptions() {
        List<ResolutionOption> resolutions = new ArrayList<>();
        resolutions.add(new ResolutionOption("Auto", -1, true));
        resolutions.add(new ResolutionOption("1080p", 0, false));
        resolutions.add(new ResolutionOption("720p", 1, false));
        return resolutions;
    }
    
    /**
     * applyAspectRatioToPlayer reads the type codes. The display names double as the saved
     * preference values, so renaming one means an older saved choice no longer matches.
     */
    private List<AspectRatioOption> createAspectRatioOptions() {
        List<AspectRatioOption> aspectRatios = new ArrayList<>();
        // Types: 0 = Auto, 1 = 16:9, 2 = 4:3, 3 = Fill
        aspectRatios.add(new AspectRatioOption("Auto", 0, true));
        aspectRatios.add(new AspectRatioOption("16:9", 1, false));
        aspectRatios.add(new AspectRatioOption("4:3", 2, false));
        aspectRatios.add(new AspectRatioOption("Preencher", 3, false));
        return aspectRatios;
    }
    
    private void onResolutionSelected(ResolutionOption resolution) {
        Log.d(TAG, "Resolution selected: " + resolution.getDisplayName());
        applyResolutionToPlayer(resolution);
    }
    
    private void onAspectRatioSelected(AspectRatioOption aspectRatio) {
        Log.d(TAG, "Aspect ratio selected: " + aspectRatio.getDisplayName());
        applyAspectRatioToPlayer(aspectRatio);
    }
    
    /**
     * With a player present, it hides and pauses the view only when the video was playing, applies
     * the size cap, saves the name, and after 2 s shows the view and resumes.
     * restoreResolutionPreference matches on the saved name the next time the screen opens.
     */
    private void applyResolutionToPlayer(ResolutionOption resolution) {
        // Without a player, as for the restore call made from initializeViews, the choice waits
        // for onTracksChanged to apply it to the screen's player.
        chosenResolution = resolution;
        if (player == null) return;
        
        try {
            // Store current playback state
            boolean wasPlaying = exoPlayerManager.isPlaying();
            
            if (wasPlaying) {
                // Hidden while paused for the change; the delayed resume below shows it again
                playerView.setVisibility(View.INVISIBLE);
                player.pause();
                Log.d(TAG, "Video paused for resolution change");
            }
            
            Log.d(TAG, "Applying resolution: " + resolution.getDisplayName() + " (track: " + resolution.getTrackIndex() + ")");
            limitVideoSize(resolution);
            
            // Save user preference
            SharedPreferences prefs = getSharedPreferences(PREFS_UNITV, MODE_PRIVATE);
            // Reached only when a player exists, so the restore made before the player is attached
            // does not write the preference again.
            prefs.edit().putString("preferred_resolution", resolution.getDisplayName()).apply();
            
            // Resume playback after a delay
            if (wasPlaying) {
                // Unhides and resumes after a fixed 2 s. Only a change made while playing hid
                // the view and schedules this.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (player != null) {
                        playerView.setVisibility(View.VISIBLE);
                        player.play();
                        Log.d(TAG, "Video resumed after resolution change");
                    }
                }, 2000); // 2 second delay
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Error applying resolution: " + e.getMessage());
        }
    }
    
    /** 1080p and 720p cap the player's video size; Auto lifts the cap. */
    private void limitVideoSize(ResolutionOption resolution) {
        if (player == null || resolution == null) return;
        // Starts from the current parameters with the size limits cleared, so Auto (-1) or any
        // other code leaves no cap, and a new cap replaces the old one instead of adding to it.
        TrackSelectionParameters.Builder limit = player.getTrackSelectionParameters().buildUpon().clearVideoSizeConstraints();
        if (resolution.getTrackIndex() == 0) limit.setMaxVideoSize(1920, 1080);
        if (resolution.getTrackIndex() == 1) limit.setMaxVideoSize(1280, 720);
        // Setting new parameters makes the player choose its tracks again under the new cap.
        player.setTrackSelectionParameters(limit.build());
    }

    /**
     * Fixes the content frame's ratio and the resize mode, then saves the display name. It also
     * works without a player: Auto and Fill then keep the frame's current ratio until the
     * PlayerView sets the video's own ratio at its first video size.
     */
    private void applyAspectRatioToPlayer(AspectRatioOption aspectRatio) {
        if (playerView == null) return;
        
        try {
            // 16:9 and 4:3 give the video frame that ratio. The PlayerView sets the video's own
            // ratio again on each new video size, so its listener puts the chosen one back; the
            // other options take the video's own ratio again.
            AspectRatioFrameLayout contentFrame = playerView.findViewById(R.id.exo_content_frame);
            int type = aspectRatio.getAspectRatioType();
            // Type 1 gives 1.777…, type 2 gives 1.333…, and types 0 and 3 give 0, which here means
            // use the video's own ratio.
            float ratio = type == 1 ? 16f / 9f : type == 2 ? 4f / 3f : 0f;
            // The callback reports the ratio the frame was last laid out with. When the PlayerView
            // has put the video's own ratio back, this sets the chosen one again, and equal values
            // end the loop. A null listener drops the one left by an earlier 16:9 or 4:3 choice.
            playerView.setAspectRatioListener(ratio == 0f ? null : (target, natural, mismatch) -> {
                if (target != ratio) contentFrame.setAspectRatio(ratio);
            });
            // A 1920x1080 video with square pixels gives 1.777…; a 720x576 one with a pixel ratio
            // of 16/15 gives 768/576 = 1.333…. VideoSize.UNKNOWN has height 0, so with no player
            // nothing is set here.
            VideoSize video = player != null ? player.getVideoSize() : VideoSize.UNKNOWN;
            if (ratio != 0f) contentFrame.setAspectRatio(ratio);
            else if (video.height > 0) contentFrame.setAspectRatio(video.width * video.pixelWidthHeightRatio / video.height);

            // Use PlayerView's resize mode to maintain proper aspect ratio
            switch (aspectRatio.getAspectRatioType()) {
                // FIT shows the whole frame, in the video's ratio or the chosen one. FILL
                // stretches to the view and ignores the ratio. Unknown types fall back to FIT.
                case 0: // Auto
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    break;
                case 1: // 16:9
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    break;
                case 2: // 4:3
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    break;
                case 3: // Fill
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    break;
                default:
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    break;
            }
            
            Log.d(TAG, "Applied aspect ratio: " + aspectRatio.getDisplayName());
            
            // Save user preference
            SharedPreferences prefs = getSharedPreferences(PREFS_UNITV, MODE_PRIVATE);
            prefs.edit().putString("preferred_aspect_ratio", aspectRatio.getDisplayName()).apply();
            
        } catch (Exception e) {
            Log.e(TAG, "Error applying aspect ratio: " + e.getMessage());
        }
    }
    
    /**
     * Matches the stored display name (Auto when none is stored) against the list and applies the
     * first match. A saved name that is not in the list applies nothing and leaves
     * chosenResolution null, so no cap is set.
     */
    private void restoreResolutionPreference(List<ResolutionOption> resolutions) {
        SharedPreferences prefs = getSharedPreferences(PREFS_UNITV, MODE_PRIVATE);
        String savedResolution = prefs.getString("preferred_resolution", "Auto");
        
        for (ResolutionOption resolution : resolutions) {
            if (resolution.getDisplayName().equals(savedResolution)) {
                resolution.setSelected(true);
                applyResolutionToPlayer(resolution);
                break;
            }
        }
        
        if (resolutionAdapter != null) {
            resolutionAdapter.updateResolutions(resolutions);
        }
    }
    
    /**
     * Same matching as for resolution. A saved name that is not in the list leaves the frame's
     * ratio and resize mode as the layout set them.
     */
    private void restoreAspectRatioPreference(List<AspectRatioOption> aspectRatios) {
        SharedPreferences prefs = getSharedPreferences(PREFS_UNITV, MODE_PRIVATE);
        String savedAspectRatio = prefs.getString("preferred_aspect_ratio", "Auto");
        
        for (AspectRatioOption aspectRatio : aspectRatios) {
            if (aspectRatio.getDisplayName().equals(savedAspectRatio)) {
                aspectRatio.setSelected(true);
                applyAspectRatioToPlayer(aspectRatio);
                break;
            }
        }
        
        if (aspectRatioAdapter != null) {
            aspectRatioAdapter.updateAspectRatios(aspectRatios);
        }
    }
    
    /**
     * Same row setup as the option grids. The episode list comes from the intent's series data, so
     * the row is filled at once without a load.
     */
    private void initializeEpisodeSelection() {
        if (episodesGridView != null) {
            episodeAdapter = new EpisodeAdapter(this);
            episodesGridView.setAdapter(episodeAdapter);
            episodesGridView.setNumRows(1);
            episodesGridView.setRowHeight(84);
            episodesGridView.setItemSpacing(16);
            episodesGridView.setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ALIGNED);
            episodesGridView.setItemAnimator(null);
            episodesGridView.setHasFixedSize(true);
            episodesGridView.setFocusable(true);
            
            // Set up episode selection listener
            episodeAdapter.setOnEpisodeClickListener(this::onEpisodeSelected);
            
            // Load episodes for current season
            loadEpisodesForCurrentSeason();
        }
    }
    
    /**
     * Without a server URL the repository stays null, and loadMovieInfo then falls back to the
     * database.
     */
    private void setupVodInfoRepository() {
        IptvSettings settings = new IptvSettings(this);
        String baseUrl = settings.getServerUrl();
        Log.d(TAG, "Setting up VodInfoRepository - baseUrl: " + (baseUrl != null ? baseUrl : "null"));
        
        if (baseUrl != null && !baseUrl.isEmpty()) {
            vodInfoRepository = new VodInfoRepository(baseUrl);
            Log.d(TAG, "VodInfoRepository created successfully");
        } else {
            Log.e(TAG, "Cannot create VodInfoRepository - baseUrl is null or empty");
        }
    }
    
    private void loadSeriesInfo() {
        // Populate the UI directly with episode info
        if (currentSeriesInfo != null && currentEpisode != null) {
            populateSeriesInfo(currentSeriesInfo, currentEpisode);
        }
    }
    
    /**
     * Title example: series name Foo, season 2, episode 5, title Pilot gives "Foo - S2E5 - Pilot".
     * A missing series name uses "Série", and a missing or empty title drops the last part. Only
     * the first backdrop is loaded, and the episode's own duration goes through formatDuration.
     */
    private void populateSeriesInfo(SeriesInfo seriesInfo, SeriesInfo.Episode episode) {
        if (seriesInfo != null && seriesInfo.getInfo() != null && episode != null) {
            SeriesInfo.Info info = seriesInfo.getInfo();
            
            // Update movie name with series and episode info
            if (movieNameText != null) {
                String seriesTitle = info.getName() != null ? info.getName() : "S\u00e9rie";
                String episodeTitle = "S" + episode.getSeason() + "E" + episode.getEpisodeNum();
                
                if (episode.getTitle() != null && !episode.getTitle().isEmpty()) {
                    episodeTitle += " - " + episode.getTitle();
                }
                
                movieNameText.setText(seriesTitle + " - " + episodeTitle);
            }
            
            // Load backdrop image if available
            if (moviePoster != null && info.getBackdropPath() != null && info.getBackdropPath().length > 0) {
                Glide.with(this)
                    .load(info.getBackdropPath()[0])
                    .into(moviePoster);
            }
            
            // Update duration if available
            if (totalTimeText != null && episode.getInfo() != null && episode.getInfo().getDuration() != null) {
                String duration = formatDuration(episode.getInfo().getDuration());
                totalTimeText.setText(duration);
            }
        }
    }
    
    /**
     * Episodes are keyed by the season number as a string, so season 1 is key "1". The season's
     * list is sorted in place by episode number, which also reorders the list held in
     * currentSeriesInfo, before the adapter gets it and marks the playing episode.
     */
    private void loadEpisodesForCurrentSeason() {
        if (currentSeriesInfo == null || currentEpisode == null) {
            Log.w(TAG, "Cannot load episodes - missing series info or current episode");
            return;
        }
        
        if (episodeAdapter == null) {
            Log.w(TAG, "Cannot load episodes - episode adapter is null");
            return;
        }
        
        int currentSeason = currentEpisode.getSeason();
        String seasonKey = String.valueOf(currentSeason);
        
        if (currentSeriesInfo.getEpisodes() != null && currentSeriesInfo.getEpisodes().containsKey(seasonKey)) {
            List<SeriesInfo.Episode> seasonEpisodes = currentSeriesInfo.getEpisodes().get(seasonKey);
            
            if (seasonEpisodes != null && !seasonEpisodes.isEmpty()) {
                // Sort episodes by episode number
                seasonEpisodes.sort((e1, e2) -> Integer.compare(e1.getEpisodeNum(), e2.getEpisodeNum()));
                
                episodeAdapter.updateEpisodes(seasonEpisodes);
                episodeAdapter.setCurrentEpisode(currentEpisode.getId());
                
                Log.d(TAG, "Loaded " + seasonEpisodes.size() + " episodes for season " + currentSeason);
            } else {
                Log.w(TAG, "No episodes found for season " + currentSeason);
            }
        } else {
            Log.w(TAG, "Season " + currentSeason + " not found in series episodes");
        }
    }
    
    /**
     * Switch order: pause auto-save, replace the episode and streamId, return to the controls
     * layer, refresh the title and the row, save the choice, then start the new stream. Auto-save
     * comes back 2 s later through manualSeekHandler.
     */
    private void onEpisodeSelected(SeriesInfo.Episode episode) {
        if (episode == null) {
            Log.w(TAG, "Episode selected is null");
            return;
        }
        
        // Pause auto-save during episode switching
        shouldPauseAutoSave = true;
        
        // Update current episode
        currentEpisode = episode;
        // streamId must follow the episode before playback starts, because the progress lookup
        // started by startSeriesPlayback reads it.
        streamId = episode.getId();
        
        // Hide options container
        if (optionsContainer != null) {
            optionsContainer.setVisibility(View.GONE);
        }
        
        // Show main controls
        if (controlsContainer != null) {
            controlsContainer.setVisibility(View.VISIBLE);
        }
        
        // Update UI
        populateSeriesInfo(currentSeriesInfo, currentEpisode);
        
        // Update episode selection
        if (episodeAdapter != null) {
            episodeAdapter.setCurrentEpisode(currentEpisode.getId());
        }

        // Switch and play, as playNextEpisode does
        saveCurrentSeriesEpisode();
        // Calls the series start directly, so unlike startPlayback it does not return early when
        // something is already playing.
        startSeriesPlayback();
        
        // Re-enable auto-save after a short delay
        manualSeekHandler.postDelayed(() -> {
            shouldPauseAutoSave = false;
            Log.d(TAG, "Auto-save resumed after episode switch");
        }, 2000); // 2 seconds delay
    }
    
    private void setupDatabase() {
        databaseManager = DatabaseManager.getInstance(this);
    }

    /**
     * Reads the movie row on a plain background thread. The finally block hands control back to
     * the main thread through onVodStreamLoaded whether the row was found, missing or failed, so
     * playback is tried once per call.
     */
    private void loadVodStreamInfo() {
        if (databaseManager == null || streamId <= 0) {
            Log.w(TAG, "Cannot load VodStream info - missing database or invalid streamId");
            onVodStreamLoaded();
            return;
        }
        
        new Thread(() -> {
            try {
                VodStream vodStream = databaseManager.getDatabase().vodStreamDao().getByStreamId(streamId);
                if (vodStream != null) {
                    // Written on the worker thread; startMoviePlayback reads it on the main
                    // thread, from the job queued in the finally block after this write.
                    currentVodStream = vodStream;
                    Log.d(TAG, "Loaded VodStream with containerExtension: " + vodStream.getContainerExtension());
                    
                    // Update UI with movie info
                    if (currentVodInfo == null) {
                        runOnUiThread(() -> populateMovieInfoFromVodStream(vodStream));
                    }
                } else {
                    Log.w(TAG, "No VodStream found for streamId: " + streamId);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error loading VodStream info: " + e.getMessage());
            } finally {
                // Always notify that loading is complete
                runOnUiThread(this::onVodStreamLoaded);
            }
        }).start();
    }
    
    private void onVodStreamLoaded() {
        Log.d(TAG, "VodStream loading complete, starting playback");
        
        // Now that VodStream is loaded (or failed to load), start the player
        startPlayback();
    }
    
    /**
     * API path for the movie's full info. A missing repository, username or password, or an API
     * error, falls back to the database row.
     */
    private void loadMovieInfo() {
        if (vodInfoRepository == null) {
            Log.e(TAG, "VodInfoRepository is null - trying to load basic info from database");
            loadMovieInfoFromDatabase();
            return;
        }
        
        IptvSettings settings = new IptvSettings(this);
        String username = settings.getUsername();
        String password = settings.getPassword();
        
        Log.d(TAG, "Loading movie info - username: " + (username != null ? username : "null") + 
                          ", password: " + (password != null && !password.isEmpty() ? "***" : "null/empty"));
        
        if (username == null || password == null || username.isEmpty() || password.isEmpty()) {
            Log.e(TAG, "Missing username/password - trying to load basic info from database");
            loadMovieInfoFromDatabase();
            return;
        }
        
        // onSuccess stores the info before posting the UI update, so a database result shown later
        // sees it and keeps the API data.
        vodInfoRepository.getVodInfo(username, password, streamId, new VodInfoRepository.VodInfoCallback() {
            @Override
            public void onSuccess(VodInfo vodInfo) {
                currentVodInfo = vodInfo;
                runOnUiThread(() -> populateMovieInfo(vodInfo));
            }
            
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "Error loading movie info from API: " + error.getMessage());
                // Try to load from database as fallback
                loadMovieInfoFromDatabase();
            }
        });
    }
    
    /**
     * onCreate calls this as well as loadMovieInfo, and loadMovieInfo's fallbacks call it again.
     * Each read shows the row only while currentVodInfo is still null.
     */
    private void loadMovieInfoFromDatabase() {
        if (databaseManager == null) {
            Log.e(TAG, "DatabaseManager is null - cannot load movie info from database");
            populateBasicMovieInfo();
            return;
        }
        
        new Thread(() -> {
            try {
                // Try to find VodStream in database
                VodStream vodStream = databaseManager.getDatabase().vodStreamDao().getByStreamId(streamId);
                if (vodStream != null) {
                    Log.d(TAG, "Found VodStream in database: " + vodStream.getName());
                    // API info that arrived first keeps its name and poster
                    runOnUiThread(() -> {
                        if (currentVodInfo == null) populateMovieInfoFromVodStream(vodStream);
                    });
                } else {
                    Log.w(TAG, "No VodStream found in database for streamId: " + streamId);
                    // With no row, a placeholder title built from the id is shown, so the name
                    // line is not left empty.
                    runOnUiThread(() -> populateBasicMovieInfo());
                }
            } catch (Exception e) {
                Log.e(TAG, "Error loading movie info from database: " + e.getMessage());
                runOnUiThread(() -> populateBasicMovieInfo());
            }
        }).start();
    }
    
    private void populateMovieInfoFromVodStream(VodStream vodStream) {
        if (vodStream != null) {
            // Update movie name
            if (movieNameText != null && vodStream.getName() != null) {
                movieNameText.setText(vodStream.getName());
                Log.d(TAG, "Set movie name from database: " + vodStream.getName());
            }
            
            // Load movie poster
            if (moviePoster != null && vodStream.getStreamIcon() != null && !vodStream.getStreamIcon().isEmpty()) {
                Glide.with(this)
                    .load(vodStream.getStreamIcon())
                    .into(moviePoster);
                Log.d(TAG, "Loading movie poster from database: " + vodStream.getStreamIcon());
            }
        }
    }
    
    /**
     * Example: stream id 123 shows "Filme - ID 123".
     */
    private void populateBasicMovieInfo() {
        // Just set basic placeholder values so the UI isn't empty
        if (movieNameText != null) {
            movieNameText.setText("Filme - ID " + streamId);
            Log.d(TAG, "Set basic movie title: Filme - ID " + streamId);
        }
    }
    
    /**
     * Each field is replaced only when the API value is present and non-empty, so database values
     * stay in place for the missing ones. Once the API info has a duration, updateProgress stops
     * writing the total time.
     */
    private void populateMovieInfo(VodInfo vodInfo) {
        if (vodInfo == null || vodInfo.getInfo() == null) {
            Log.w(TAG, "VodInfo is null or has no info - keeping existing movie data");
            return; // Don't overwrite existing data
        }
        
        VodInfo.Info info = vodInfo.getInfo();
        
        // Update movie name
        if (movieNameText != null && info.getName() != null && !info.getName().isEmpty()) {
            movieNameText.setText(info.getName());
            Log.d(TAG, "Updated movie name from API: " + info.getName());
        }
        
        // Load movie poster
        if (moviePoster != null && info.getMovieImage() != null && !info.getMovieImage().isEmpty()) {
            Glide.with(this)
                .load(info.getMovieImage())
                .into(moviePoster);
            Log.d(TAG, "Updated movie poster from API: " + info.getMovieImage());
        }
        
        // Update duration if available
        if (totalTimeText != null && info.getDuration() != null && !info.getDuration().isEmpty()) {
            String duration = formatDuration(info.getDuration());
            totalTimeText.setText(duration);
            Log.d(TAG, "Updated movie duration from API: " + info.getDuration());
        }
    }

    /**
     * Attaches this screen to the manager's shared player. It hands over the PlayerView, takes the
     * current ExoPlayer and its track selector, applies the stored resolution cap, installs the
     * listener and starts the one-second progress tick. Any failure is logged and followed by
     * releasePlayer.
     */
    private void initializePlayer() {
        try {
            // Configura PlayerView para ExoPlayerManager
            exoPlayerManager.setPlayerView(playerView);
            // The screen has the player now: the caller's cancelLifecycle(true) is cleared
            exoPlayerManager.cancelLifecycle(false);
            // The shared player; play() may rebuild it, so onTracksChanged takes it again
            player = exoPlayerManager.getExoPlayer();
            // The cast expects the player to have been built with a DefaultTrackSelector; any
            // other selector throws and lands in the catch below.
            if (player != null) trackSelector = (DefaultTrackSelector) player.getTrackSelector();
            limitVideoSize(chosenResolution); // a player taken over while playing has no tracks change to come
            
            // Configura listeners para ExoPlayerManager
            exoPlayerManager.setPlayerListener(new PlayerListener() {
                @Override
                public void onReady() {
                    // Player ready
                }

                @Override
                public void onBandwidthChanged(long bitrateEstimate) {
                    // The estimate is in bits per second, which is the unit formatBandwidth
                    // expects.
                    PlayerMovieActivity.this.currentBandwidth = bitrateEstimate;
                    updateBandwidthDisplay();
                }

                @Override
                public void onTracksChanged(Tracks tracks) {
                    // Each tracks change takes the player and selector again, then applies the
                    // resolution cap and the saved audio and subtitle languages again, so a new
                    // stream keeps the user's choices.
                    player = exoPlayerManager.getExoPlayer();
                    trackSelector = (DefaultTrackSelector) player.getTrackSelector();
                    limitVideoSize(chosenResolution);
                    applyTrackSelections(tracks);
                }

                @Override
                public void onBuffering() {
                    // Só exibe loading se o player não estiver tocando
                    if (!exoPlayerManager.isPlaying()) {
                        isBuffering = true;
                        showLoadingProgress();
                    }
                }

                @Override
                public void onIdle() {
                    // Player idle
                }

                @Override
                public void onEnded() {
                    isBuffering = false;
                    hideLoadingProgress();

                    // Passes the full duration as the point at which the title counts as watched.
                    long duration = exoPlayerManager.getDuration();
                    exoPlayerManager.markAsCompleted(duration);

                    // A movie stops at its end, while a series moves on; playNextEpisode also
                    // marks the finished episode through markEpisodeCompleted.
                    if (isSeries) {
                        playNextEpisode();
                    }
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    // Playing hides the loading overlay and starts the 8 s hide timer; stopping
                    // for any reason removes the timer, so the controls stay up while paused.
                    if (isPlaying) {
                        isBuffering = false;
                        hideLoadingProgress();
                        scheduleControlsHiding();
                    } else {
                        controlsHandler.removeCallbacks(hideControlsRunnable);
                    }
                }
            });

            // Reset estados
            isBuffering = false;
            // Clears any loading overlay left from earlier; the tick started next keeps running
            // until releasePlayer removes it.
            hideLoadingProgress();
            startProgressUpdates();

            // Se já estiver tocando ao abrir a tela
            if (exoPlayerManager.isPlaying()) {
                Log.d(TAG, "Player is ready and playing, scheduling controls hiding");
                scheduleControlsHiding();
            }

            Log.d(TAG, "\u2705 Player inicializado com sucesso");

        } catch (Exception e) {
            Log.e(TAG, "\u274c Erro ao inicializar player: " + e.getMessage(), e);
            // Removes this screen's handler jobs and subtitle hookup; the shared player itself is
            // left to its manager.
            releasePlayer();
        }
    }
    
    /**
     * Inicializa o modal de configurações de idiomas após o player estar pronto
     */
    private void setupConfigurationModal() {
        Log.d(TAG, "\ud83d\udd27 setupConfigurationModal() iniciado");
        
        if (subtitleSettingsManager == null) {
            Log.w(TAG, "\u26a0\ufe0f subtitleSettingsManager n\u00e3o existe, criando novo");
            subtitleSettingsManager = new SubtitleSettingsManager(this);
        }
        
        Log.d(TAG, "\u2705 subtitleSettingsManager verificado: " + (subtitleSettingsManager != null));
        
        // Encontrar o modal view na hierarquia da activity
        View modalView = findViewById(R.id.modal_config_reproducao);
        Log.d(TAG, "\ud83d\udd0d Buscando modal view com ID modal_config_reproducao: " + (modalView != null));
        
        if (modalView != null) {
            Log.d(TAG, "\u2705 Modal view encontrado, criando LanguageConfigModal");
            Log.d(TAG, "\ud83d\udcca Par\u00e2metros para LanguageConfigModal:");
            Log.d(TAG, "  - Context: " + (this != null));
            Log.d(TAG, "  - Player: " + (player != null));
            Log.d(TAG, "  - PlayerView: " + (playerView != null));
            Log.d(TAG, "  - SubtitleSettingsManager: " + (subtitleSettingsManager != null));
            
            languageConfigModal = new LanguageConfigModal(this, exoPlayerManager, playerView, subtitleSettingsManager);
            Log.d(TAG, "\ud83d\udd27 LanguageConfigModal criado: " + (languageConfigModal != null));
            
            try {
                languageConfigModal.initialize(modalView);
                // Saved delay, size and style apply as the player opens; the cues go through the
                // delay processor on this screen's SubtitleView
                DelayedRenderersFactory delayFactory = exoPlayerManager.getRenderersFactory();
                delayFactory.initializeSubtitleProcessor(playerView.getSubtitleView());
                // Kept so releasePlayer can tell whether the factory still holds this screen's
                // processor.
                subtitleProcessor = delayFactory.getSubtitleProcessor();
                languageConfigModal.setDelayedRenderersFactory(delayFactory);
                languageConfigModal.applySubtitleDelay();
                languageConfigModal.applySubtitleSettings();
                Log.d(TAG, "\u2705 LanguageConfigModal inicializado com sucesso");
            } catch (Exception e) {
                Log.e(TAG, "\u274c Erro ao inicializar LanguageConfigModal", e);
            }
        } else {
            Log.e(TAG, "\u274c Modal view n\u00e3o encontrado no layout com ID: R.id.modal_config_reproducao");
            Log.e(TAG, "\u274c Verificando se o layout activity_player_vod.xml cont\u00e9m o modal...");
        }
        
        Log.d(TAG, "\ud83c\udfc1 setupConfigurationModal() finalizado - languageConfigModal: " + (languageConfigModal != null));
    }
    
    /**
     * Mostra o modal de configurações de idiomas
     */
    private void showConfigurationModal() {
        Log.d(TAG, "\ud83d\udfe2 showConfigurationModal() chamado");
        
        if (languageConfigModal != null) {
            languageConfigModal.show();
            Log.d(TAG, "\u2705 Modal de configura\u00e7\u00e3o exibido com sucesso");
        } else {
            Log.e(TAG, "\u274c languageConfigModal \u00e9 null no showConfigurationModal()");
        }
    }
    
    /**
     * Oculta o modal de configurações de idiomas
     */
    private void hideConfigurationModal() {
        if (languageConfigModal != null) {
            languageConfigModal.hide();
            Log.d(TAG, "Modal de configura\u00e7\u00e3o ocultado");
        }
    }

    /**
     * Returns without starting anything when the manager reports playing, so opening over a
     * running stream leaves it running. Otherwise it takes the movie or the episode path.
     */
    private void startPlayback() {
        // Verifica se já há reprodução ativa
        if (exoPlayerManager.isPlaying()) {
            return;
        }

        if (isSeries) {
            startSeriesPlayback();
        } else {
            startMoviePlayback();
        }
    }

    /**
     * Needs the database row; when the row is missing or could not be read, nothing is started.
     */
    private void startMoviePlayback() {
        if (currentVodStream == null) {
            Log.e(TAG, "Cannot start movie playback - no current VodStream");
            return;
        }
        
        exoPlayerManager.play(
            currentVodStream.getStreamId(),
            currentVodStream.getContainerExtension(),
            "movie"
        );
        // As for an episode: the start position, else the saved progress
        loadAndResumeWatchProgress();
    }
    
    /**
     * Used by the first start, by episode choice and by auto-advance; the episode supplies both
     * the id and the container extension.
     */
    private void startSeriesPlayback() {
        if (currentEpisode == null) {
            Log.e(TAG, "Cannot start series playback - no current episode");
            return;
        }
        
        exoPlayerManager.play(
            currentEpisode.getId(),
            currentEpisode.getContainerExtension(),
            "series"
        );

        // Load and resume watch progress
        loadAndResumeWatchProgress();
    }

    private void startProgressUpdates() {
        // Remove any existing callbacks to prevent duplication
        progressHandler.removeCallbacks(progressRunnable);
        // Start immediate progress update
        progressHandler.post(progressRunnable);
    }

    /**
     * Arms the timer only when the controls are showing, so nothing is scheduled if they are
     * already hidden. Removing first keeps a single pending hide.
     */
    private void scheduleControlsHiding() {
        controlsHandler.removeCallbacks(hideControlsRunnable);
        
        if (controlsContainer != null && controlsContainer.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "Scheduling controls hiding in 8 seconds");
            controlsHandler.postDelayed(hideControlsRunnable, 8000); // 8 seconds
        }
    }

    /**
     * Percent example: 30 min into a 2 h title gives 1,800,000 × 100 / 7,200,000 = 25. A duration
     * of zero or less leaves the bar and the total as they are, while the current time is still
     * written.
     */
    private void updateProgress() {
        // Don't update progress bar if showing seek preview
        if (isShowingSeekPreview) {
            return;
        }
        long currentPosition = exoPlayerManager.getCurrentPosition();
        long duration = exoPlayerManager.getDuration();
        
        if (currentTimeText != null) {
            currentTimeText.setText(formatTime(currentPosition));
        }
        
        if (progressBar != null && duration > 0) {
            int progress = (int) ((currentPosition * 100) / duration);
            progressBar.setProgress(progress);
        }
        
        // Update total time
        if (totalTimeText != null && duration > 0) {
            // Use duration from player only when the API doesn't provide one
            if (currentVodInfo == null || currentVodInfo.getInfo() == null || 
                currentVodInfo.getInfo().getDuration() == null) {
                totalTimeText.setText(formatTime(duration));
            }
        }
    }

    /**
     * Example: 3,725,000 ms is 3,725 s, which is 1 h 2 min 5 s and prints "01:02:05"; 125,000 ms
     * prints "02:05". Hours are not wrapped, so 100 h prints "100:00:00".
     */
    private String formatTime(long timeMs) {
        long seconds = timeMs / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        
        seconds = seconds % 60;
        minutes = minutes % 60;
        
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Shows the target before the seek settles: it writes the time and the bar for the new
     * position, brings the controls back if they are gone, and holds off updateProgress until 2 s
     * after the last call by posting the hide job again.
     */
    private void showSeekPreview(long newPosition) {
        if (currentTimeText != null && progressBar != null) {
            long duration = exoPlayerManager.getDuration();
            currentTimeText.setText(formatTime(newPosition));
            
            if (duration > 0) {
                int progress = (int) ((newPosition * 100) / duration);
                progressBar.setProgress(progress);
            }
            
            // Ensure controls are visible
            if (controlsContainer != null && controlsContainer.getVisibility() == View.GONE) {
                controlsContainer.setVisibility(View.VISIBLE);
            }
            
            // Set flag and schedule preview hiding
            isShowingSeekPreview = true;
            seekPreviewHandler.removeCallbacks(hideSeekPreviewRunnable);
            seekPreviewHandler.postDelayed(hideSeekPreviewRunnable, 2000); // 2 seconds
            
            Log.d(TAG, "SEEK PREVIEW: Mostrando posi\u00e7\u00e3o " + formatTime(newPosition));
        }
    }
    
    /**
     * The guard makes a second run do nothing. The flag must be cleared before updateProgress, or
     * that call would return at once.
     */
    private void hideSeekPreview() {
        if (!isShowingSeekPreview) return; // Já foi oculto
        
        isShowingSeekPreview = false;
        
        // Atualiza progresso para refletir a posição atual do vídeo
        updateProgress();
        
        Log.d(TAG, "SEEK PREVIEW: Escondendo preview, retornando ao progresso real");
    }
    
    /**
     * A string with a colon is shown as given. Plain digits are seconds, so "5400" becomes
     * "01:30:00". Anything else, such as "90 min", fails to parse and is returned unchanged.
     * Callers check for null before calling.
     */
    private String formatDuration(String durationStr) {
        // Convert duration from seconds to readable format
        try {
            if (durationStr.contains(":")) {
                // Already in format "HH:MM:SS" or "MM:SS"
                return durationStr;
            } else {
                // Convert from seconds to "HH:MM:SS"
                long seconds = Long.parseLong(durationStr);
                return formatTime(seconds * 1000);
            }
        } catch (NumberFormatException e) {
            return durationStr;
        }
    }

    /**
     * While the language modal shows, keys go to it first. Otherwise Enter reveals the controls or
     * toggles play, Left and Right seek unless the options row is up, Up reveals the controls,
     * Down opens the options, Menu opens the modal and Back closes one layer per press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle modal navigation first if modal is visible
        if (languageConfigModal != null && languageConfigModal.isVisible()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Check if focus is currently on a modal element
                    View currentFocus = getCurrentFocus();
                    // Focus that has left the modal is pulled back and the key is used up, so a
                    // D-pad press cannot act on the controls behind it.
                    if (currentFocus != null && !isViewInModal(currentFocus)) {
                        // If focus escaped the modal, bring it back
                        forceModalFocus();
                        return true;
                    }
                    return super.onKeyDown(keyCode, event);
                    
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                    // Back inside the modal closes only the modal; the screen stays open.
                    languageConfigModal.hide();
                    return true;
                    
                default:
                    // Consume all other keys when modal is visible to prevent leaking to player
                    return true;
            }
        }
        
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Show controls if hidden, otherwise toggle play/pause
                if (controlsContainer != null && controlsContainer.getVisibility() == View.GONE) {
                    controlsContainer.setVisibility(View.VISIBLE);
                    controlsHandler.removeCallbacks(hideControlsRunnable);
                    controlsHandler.postDelayed(hideControlsRunnable, 5000);
                } else {
                    // Reached only when the controls are already showing, so the first Enter on a
                    // hidden screen only reveals them.
                    if (exoPlayerManager.isPlaying()) {
                        exoPlayerManager.pause();
                    } else {
                        exoPlayerManager.play();
                    }
                }
                return true;
                
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // If options are visible, let normal navigation handle it
                if (optionsContainer != null && optionsContainer.getVisibility() == View.VISIBLE) {
                    return super.onKeyDown(keyCode, event);
                }
                
                // Seek backward - progressive seeking (works regardless of controls visibility)
                resetSeekHandler.removeCallbacks(resetSeekRunnable);
                // Pressing left sets the right counter to zero, so switching direction starts
                // again at the 10 s step.
                consecutiveRightSeeks = 0;
                consecutiveLeftSeeks++;
                
                long currentPosLeft = exoPlayerManager.getCurrentPosition();
                long increment = (consecutiveLeftSeeks >= CONSECUTIVE_SEEKS_THRESHOLD) 
                    ? SEEK_INCREMENT_LARGE_MS : SEEK_INCREMENT_MS;
                // Clamped at zero: from 0:25, a 60 s step goes to 0:00.
                long newPosition = Math.max(0, currentPosLeft - increment);
                
                // Show preview and perform seek
                showSeekPreview(newPosition);
                isManualSeekInProgress = true;
                exoPlayerManager.seekTo(newPosition);
                // After 100 ms the tick is restarted at once, which drops its pending one-second
                // slot. The time and the bar still show the preview until the 2 s hide job runs,
                // because updateProgress returns while the preview flag is set.
                progressHandler.postDelayed(() -> {
                    isManualSeekInProgress = false;
                    updateProgress(); // Return to real progress after seek
                    startProgressUpdates();
                }, 100);
                
                resetSeekHandler.postDelayed(resetSeekRunnable, SEEK_INCREMENT_RESET_MS);
                return true;
                
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // If options are visible, let normal navigation handle it
                if (optionsContainer != null && optionsContainer.getVisibility() == View.VISIBLE) {
                    return super.onKeyDown(keyCode, event);
                }
                
                // Seek forward - progressive seeking (works regardless of controls visibility)
                resetSeekHandler.removeCallbacks(resetSeekRunnable);
                consecutiveLeftSeeks = 0;
                consecutiveRightSeeks++;
                
                long currentPosRight = exoPlayerManager.getCurrentPosition();
                long incrementRight = (consecutiveRightSeeks >= CONSECUTIVE_SEEKS_THRESHOLD) 
                    ? SEEK_INCREMENT_LARGE_MS : SEEK_INCREMENT_MS;
                // Clamped at the duration reported by the manager: 1:59:30 plus a 60 s step on a 2
                // h title goes to 2:00:00.
                long newPositionRight = Math.min(exoPlayerManager.getDuration(), currentPosRight + incrementRight);
                
                // Show preview and perform seek
                showSeekPreview(newPositionRight);
                isManualSeekInProgress = true;
                exoPlayerManager.seekTo(newPositionRight);
                progressHandler.postDelayed(() -> {
                    isManualSeekInProgress = false;
                    updateProgress(); // Return to real progress after seek
                    startProgressUpdates();
                }, 100);
                
                resetSeekHandler.postDelayed(resetSeekRunnable, SEEK_INCREMENT_RESET_MS);
                return true;
                
            case KeyEvent.KEYCODE_DPAD_UP:
                // Show controls if not visible
                if (controlsContainer != null && controlsContainer.getVisibility() == View.GONE) {
                    controlsContainer.setVisibility(View.VISIBLE);
                    // Sincroniza o handler de esconder controles
                    controlsHandler.removeCallbacks(hideControlsRunnable);
                    controlsHandler.postDelayed(hideControlsRunnable, 5000);
                    return true;
                }
                return super.onKeyDown(keyCode, event);
                
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Navigate to configuration options UI if controls are visible
                if (controlsContainer != null && controlsContainer.getVisibility() == View.VISIBLE) {
                    if (optionsContainer != null) {
                        optionsContainer.setVisibility(View.VISIBLE);
                        controlsContainer.setVisibility(View.GONE);
                        // Focus on first configuration button (language button)
                        View configLanguageBtn = findViewById(R.id.config_language_btn);
                        if (configLanguageBtn != null) {
                            // Posted so that focus is requested after the newly shown options
                            // layer has been laid out.
                            configLanguageBtn.post(() -> configLanguageBtn.requestFocus());
                        }
                    }
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            
            case KeyEvent.KEYCODE_MENU:
                // Open configuration modal
                Log.d(TAG, "\ud83c\udf9b\ufe0f Tecla MENU pressionada - abrindo modal de configura\u00e7\u00e3o");
                showConfigurationModal();
                return true;
                
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                // If modal is visible, hide it first
                if (languageConfigModal != null && languageConfigModal.isVisible()) {
                    hideConfigurationModal();
                    return true;
                }
                
                // If configuration options are visible, hide them first
                if (optionsContainer != null && optionsContainer.getVisibility() == View.VISIBLE) {
                    optionsContainer.setVisibility(View.GONE);
                    return true;
                }
                // If controls are visible, hide them first
                if (controlsContainer != null && controlsContainer.getVisibility() == View.VISIBLE) {
                    controlsContainer.setVisibility(View.GONE);
                    return true;
                }
                // Otherwise, let the default handler finish the activity
                exoPlayerManager.cancelLifecycle(true);
                break;
        }
        
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // If modal is visible, hide it first
        // Uses the same layer order as onKeyDown, so both Back paths close overlays in the same
        // sequence.
        if (languageConfigModal != null && languageConfigModal.isVisible()) {
            languageConfigModal.hide();
            return;
        }
        
        // If configuration options are visible, hide them first
        if (optionsContainer != null && optionsContainer.getVisibility() == View.VISIBLE) {
            optionsContainer.setVisibility(View.GONE);
            return;
        }
        // If controls are visible, hide them first
        if (controlsContainer != null && controlsContainer.getVisibility() == View.VISIBLE) {
            controlsContainer.setVisibility(View.GONE);
            return;
        }
        // Otherwise, let the system handle back press
        super.onBackPressed();
    }

    /**
     * Picks where the new stream starts. A requested start position wins once. Otherwise the saved
     * progress is read on a background thread and used only when the title is not completed and is
     * past 30 s. For example, a saved 25,000 ms starts from the beginning, while 95,000 ms seeks
     * to 1:35.
     */
    private void loadAndResumeWatchProgress() {
        // Copied so that the background lookup uses the id of the stream just started, even if the
        // episode changes before the thread runs.
        int streamId = this.streamId;
        if (databaseManager == null || streamId <= 0) {
            return;
        }
        
        // If a specific start position was provided, use it (only for the first episode played)
        if (startPosition > 0) {
            long position = startPosition;
            startPosition = -1;
            runOnUiThread(() -> {
                exoPlayerManager.seekTo(position);
            });
            return;
        }
        
        new Thread(() -> {
            try {
                WatchProgress progress = databaseManager.getDatabase().watchProgressDao().getWatchProgress(streamId);
                if (progress != null && progress.getLastWatchedPosition() > 0 && !progress.isCompleted()) {
                    // Resume only if position is meaningful (more than 30 seconds)
                    if (progress.getLastWatchedPosition() > 30000) {
                        runOnUiThread(() -> {
                            exoPlayerManager.seekTo(progress.getLastWatchedPosition());
                        });
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error loading watch progress: " + e.getMessage());
            }
        }).start();
    }
    
    /**
     * Keys carry the series id: series 42 writes current_series_42_episode_id, _season,
     * _episode_num and _timestamp in one apply. A non-positive seriesId writes nothing.
     */
    private void saveCurrentSeriesEpisode() {
        if (seriesId > 0 && currentEpisode != null) {
            SharedPreferences prefs = getSharedPreferences(PREFS_UNITV, MODE_PRIVATE);
            prefs.edit()
                .putInt("current_series_" + seriesId + "_episode_id", currentEpisode.getId())
                .putInt("current_series_" + seriesId + "_season", currentEpisode.getSeason())
                .putInt("current_series_" + seriesId + "_episode_num", currentEpisode.getEpisodeNum())
                .putLong("current_series_" + seriesId + "_timestamp", System.currentTimeMillis())
                .apply();
        }
    }
    
    /**
     * Besides the manager's completion mark, it writes episode_<id>_completed = true, for example
     * episode_77_completed, to the same prefs file as the resume keys.
     */
    private void markEpisodeCompleted() {
        if (isSeries && currentEpisode != null) {
            // Mark episode as completed using ExoPlayerManager
            long duration = exoPlayerManager.getDuration();
            exoPlayerManager.markAsCompleted(duration);
            
            // Also save completion status in SharedPreferences for UI state
            SharedPreferences prefs = getSharedPreferences(PREFS_UNITV, MODE_PRIVATE);
            prefs.edit()
                .putBoolean("episode_" + currentEpisode.getId() + "_completed", true)
                .apply();
            Log.d(TAG, "Episode marked as completed: S" + currentEpisode.getSeason() + 
                              "E" + currentEpisode.getEpisodeNum());
        }
    }
    
    /**
     * Runs from onEnded. It stops the player, marks the finished episode, finds the next one by
     * episode number and then by season, reloads the row when the season changes, then saves and
     * plays it. After the last episode only a log line is written and playback stays stopped.
     */
    private void playNextEpisode() {
        if (!isSeries || currentSeriesInfo == null || currentEpisode == null) {
            Log.d(TAG, "Cannot play next episode - not a series or missing data");
            return;
        }

        // Stop current playback
        exoPlayerManager.stop();
        
        // Mark current episode as completed
        markEpisodeCompleted();
        
        // Find next episode
        SeriesInfo.Episode nextEpisode = findNextEpisode();
        if (nextEpisode != null) {
            Log.d(TAG, "Auto-playing next episode: S" + nextEpisode.getSeason() + 
                              "E" + nextEpisode.getEpisodeNum());

            // Reload the episode list if season changed
            if (nextEpisode.getSeason() != currentEpisode.getSeason()) {
                Log.d(TAG, "Moving to next season: " + nextEpisode.getSeason());
                loadEpisodesForSeason(nextEpisode.getSeason());
            }

            // Switch to the next episode
            currentEpisode = nextEpisode;
            streamId = currentEpisode.getId(); // Update streamId to the new episode

            // Persist new current episode for this series
            saveCurrentSeriesEpisode();

            // Update UI on the main thread
            runOnUiThread(() -> {
                populateSeriesInfo(currentSeriesInfo, currentEpisode);
                if (episodeAdapter != null) {
                    episodeAdapter.setCurrentEpisode(currentEpisode.getId()); // Update focus/selection
                }

                // Start playback for the new episode
                startSeriesPlayback();
            });

        } else {
            Log.d(TAG, "No next episode found - end of series");
        }
    }
    
    /**
     * Looks for a higher episode number in the current season first, and otherwise takes the first
     * episode of the next season. Gaps are allowed: from E3 with E4 missing it goes to E5. With
     * season keys "1", "2" and "10", the last episode of season 2 leads to season 10.
     */
    private SeriesInfo.Episode findNextEpisode() {
        if (currentSeriesInfo == null || currentEpisode == null || currentSeriesInfo.getEpisodes() == null) {
            return null;
        }
        
        int currentSeason = currentEpisode.getSeason();
        int currentEpisodeNum = currentEpisode.getEpisodeNum();
        
        // First, try to find next episode in current season
        String currentSeasonKey = String.valueOf(currentSeason);
        List<SeriesInfo.Episode> currentSeasonEpisodes = currentSeriesInfo.getEpisodes().get(currentSeasonKey);
        
        if (currentSeasonEpisodes != null) {
            // Sort episodes by episode number
            currentSeasonEpisodes.sort((e1, e2) -> Integer.compare(e1.getEpisodeNum(), e2.getEpisodeNum()));
            
            // Find next episode in current season
            for (SeriesInfo.Episode episode : currentSeasonEpisodes) {
                // The list is sorted, so the first larger number is the next episode.
                if (episode.getEpisodeNum() > currentEpisodeNum) {
                    return episode;
                }
            }
        }
        
        // If no next episode in current season, try next season
        int nextSeason = findNextSeason(currentSeason);
        if (nextSeason > 0) {
            String nextSeasonKey = String.valueOf(nextSeason);
            List<SeriesInfo.Episode> nextSeasonEpisodes = currentSeriesInfo.getEpisodes().get(nextSeasonKey);
            
            if (nextSeasonEpisodes != null && !nextSeasonEpisodes.isEmpty()) {
                // Sort and return first episode of next season
                nextSeasonEpisodes.sort((e1, e2) -> Integer.compare(e1.getEpisodeNum(), e2.getEpisodeNum()));
                return nextSeasonEpisodes.get(0);
            }
        }
        
        return null; // End of series
    }
    
    /**
     * Season keys are parsed and sorted as numbers, so "10" comes after "9" and not after "1".
     * Keys that are not numbers are skipped. It returns -1 when no season is higher than the
     * current one.
     */
    private int findNextSeason(int currentSeason) {
        if (currentSeriesInfo == null || currentSeriesInfo.getEpisodes() == null) {
            return -1;
        }
        
        List<Integer> availableSeasons = new ArrayList<>();
        for (String seasonKey : currentSeriesInfo.getEpisodes().keySet()) {
            try {
                int seasonNum = Integer.parseInt(seasonKey);
                availableSeasons.add(seasonNum);
            } catch (NumberFormatException e) {
                Log.w(TAG, "Invalid season key: " + seasonKey);
            }
        }
        
        // Sort seasons and find next one
        availableSeasons.sort(Integer::compareTo);
        for (int season : availableSeasons) {
            if (season > currentSeason) {
                return season;
            }
        }
        
        return -1; // No next season found
    }
    
    /**
     * Replaces the row's list with the given season's episodes. Unlike
     * loadEpisodesForCurrentSeason it does not mark the playing episode; playNextEpisode does that
     * afterwards.
     */
    private void loadEpisodesForSeason(int season) {
        if (currentSeriesInfo == null || episodeAdapter == null) {
            Log.w(TAG, "Cannot load episodes for season " + season + " - missing data");
            return;
        }
        
        String seasonKey = String.valueOf(season);
        if (currentSeriesInfo.getEpisodes() == null || !currentSeriesInfo.getEpisodes().containsKey(seasonKey)) {
            Log.w(TAG, "Season " + season + " not found in series episodes");
            return;
        }
        
        List<SeriesInfo.Episode> seasonEpisodes = currentSeriesInfo.getEpisodes().get(seasonKey);
        if (seasonEpisodes != null && !seasonEpisodes.isEmpty()) {
            // Sort episodes by episode number
            seasonEpisodes.sort((e1, e2) -> Integer.compare(e1.getEpisodeNum(), e2.getEpisodeNum()));
            
            runOnUiThread(() -> {
                episodeAdapter.updateEpisodes(seasonEpisodes);
                Log.d(TAG, "Updated episode list for season " + season + " with " + seasonEpisodes.size() + " episodes");
            });
        } else {
            Log.w(TAG, "No episodes found for season " + season);
        }
    }
    
    /**
     * The value is read when the posted job runs, so a quick run of updates shows the latest
     * estimate.
     */
    private void updateBandwidthDisplay() {
        if (bandwidthTextView != null) {
            bandwidthHandler.post(() -> {
                String bandwidthText = formatBandwidth(currentBandwidth);
                bandwidthTextView.setText(bandwidthText);
            });
        }
    }
    
    /**
     * Takes bits per second and shows bytes in steps of 1024. For example, 8,000,000 bit/s is
     * 1,000,000 B/s, shown as "976.6 KB/s", and 20,000,000 bit/s shows "2.4 MB/s". With no
     * estimate (zero or less) it shows the fixed text "1 MB/s".
     */
    private String formatBandwidth(long bitsPerSecond) {
        if (bitsPerSecond <= 0) {
            return "1 MB/s"; // Default when no bandwidth info available
        }
        
        // Convert bits per second to bytes per second
        double bytesPerSecond = bitsPerSecond / 8.0;
        
        if (bytesPerSecond < 1024) {
            // Less than 1 KB/s - show in B/s
            return String.format("%.0f B/s", bytesPerSecond);
        } else if (bytesPerSecond < 1024 * 1024) {
            // Less than 1 MB/s - show in KB/s
            double kbps = bytesPerSecond / 1024.0;
            return String.format("%.1f KB/s", kbps);
        } else if (bytesPerSecond < 1024 * 1024 * 1024) {
            // Less than 1 GB/s - show in MB/s
            double mbps = bytesPerSecond / (1024.0 * 1024.0);
            return String.format("%.1f MB/s", mbps);
        } else {
            // 1 GB/s or more - show in GB/s
            double gbps = bytesPerSecond / (1024.0 * 1024.0 * 1024.0);
            return String.format("%.2f GB/s", gbps);
        }
    }
    
    /**
     * Posted to the main looper. The animation starts only when the image's drawable is an
     * AnimationDrawable, and it is kept in a field so that hiding can stop it.
     */
    private void showLoadingProgress() {
        if (progressContainer != null) {
            bandwidthHandler.post(() -> {
                progressContainer.setVisibility(View.VISIBLE);
                
                if (loadingImageView != null) {
                    loadingImageView.setVisibility(View.VISIBLE);
                    if (loadingImageView.getDrawable() instanceof AnimationDrawable) {
                        loadingAnimation = (AnimationDrawable) loadingImageView.getDrawable();
                        loadingAnimation.start();
                    }
                }
                
                if (bandwidthTextView != null) {
                    bandwidthTextView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
    
    private void hideLoadingProgress() {
        if (progressContainer != null) {
            bandwidthHandler.post(() -> {
                // The animation is stopped before the views go, so it does not keep running while
                // hidden.
                if (loadingAnimation != null && loadingAnimation.isRunning()) {
                    loadingAnimation.stop();
                }
                
                progressContainer.setVisibility(View.GONE);
                if (loadingImageView != null) {
                    loadingImageView.setVisibility(View.GONE);
                }
                if (bandwidthTextView != null) {
                    bandwidthTextView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The current series episode is saved on every pause and stop, so leaving with the Home key
     * also records it.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Store current episode when pausing (if series)
        if (isSeries && currentEpisode != null) {
            saveCurrentSeriesEpisode();
        }

        exoPlayerManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Store current episode when stopping (if series)
        if (isSeries && currentEpisode != null) {
            saveCurrentSeriesEpisode();
        }

        exoPlayerManager.onStop();
    }

    /**
     * Runs releasePlayer first, so the handler jobs it removes are gone before the view fields are
     * set to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Clean up all resources to prevent memory leaks
        try {
            // Cancel all handlers and callbacks
            releasePlayer();
            
            // Clear RecyclerView adapters
            if (resolutionAdapter != null) {
                resolutionAdapter = null;
            }
            if (aspectRatioAdapter != null) {
                aspectRatioAdapter = null;
            }
            if (episodeAdapter != null) {
                episodeAdapter = null;
            }
            
            // Clear references to prevent memory leaks
            currentVodInfo = null;
            currentVodStream = null;
            currentSeriesInfo = null;
            currentEpisode = null;
            
            // Clear manager references
            vodInfoRepository = null;
            databaseManager = null;
            
            // Clear UI references
            playerView = null;
            moviePoster = null;
            currentTimeText = null;
            totalTimeText = null;
            movieNameText = null;
            progressBar = null;
            controlsContainer = null;
            optionsContainer = null;
            progressContainer = null;
            bandwidthTextView = null;
            loadingImageView = null;
            resolutionGridView = null;
            aspectRatioGridView = null;
            selectEpisodeLabel = null;
            episodesGridView = null;
            
            // Request garbage collection
            System.gc();
            
            Log.d(TAG, "PlayerMovieActivity cleanup completed");
            
        } catch (Exception e) {
            Log.e(TAG, "Error during cleanup", e);
        }
    }

    /**
     * Removes the jobs this screen posts on its named handlers, stops the loading animation, and
     * releases the subtitle factory only while its processor is still this screen's.
     */
    private void releasePlayer() {
        Log.d(TAG, "PlayerMovieActivity releasePlayer - starting cleanup");
        
        // Cancel all handlers to prevent memory leaks
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressRunnable);
        }
        if (resetSeekHandler != null) {
            resetSeekHandler.removeCallbacks(resetSeekRunnable);
        }
        if (controlsHandler != null) {
            controlsHandler.removeCallbacks(hideControlsRunnable);
        }
        if (manualSeekHandler != null) {
            manualSeekHandler.removeCallbacksAndMessages(null);
        }
        if (seekPreviewHandler != null) {
            seekPreviewHandler.removeCallbacks(hideSeekPreviewRunnable);
            seekPreviewHandler.removeCallbacksAndMessages(null);
        }
        
        // The singleton ExoPlayer is not released here
        
        // Clear loading animation and prevent memory leaks
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
            loadingAnimation = null;
        }
        
        // Clear bandwidth handler
        if (bandwidthHandler != null) {
            bandwidthHandler.removeCallbacksAndMessages(null);
        }
        
        // Other screens get their cues straight from the player again, unless the screen below
        // already resumed and set up its own processor
        if (exoPlayerManager.getRenderersFactory().getSubtitleProcessor() == subtitleProcessor) {
            exoPlayerManager.getRenderersFactory().release();
        }

        // Cleanup language config modal
        if (languageConfigModal != null) {
            languageConfigModal = null;
        }
    }

    // ===== MODAL FOCUS MANAGEMENT =====
    
    /**
     * Check if a view belongs to the configuration modal hierarchy
     */
    private boolean isViewInModal(View view) {
        // Walks up the parent chain until it reaches the modal root or leaves the view tree. The
        // modal root itself counts as outside, because only parents are compared.
        View modalView = findViewById(R.id.modal_config_reproducao);
        if (modalView == null) return false;
        
        // Check if view is a descendant of the modal
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            if (parent == modalView) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }
    
    /**
     * Force focus back to the modal when focus escapes
     */
    private void forceModalFocus() {
        // Tries the audio grid first and then the subtitle grid, each only when visible, and falls
        // back to the modal root.
        View modalView = findViewById(R.id.modal_config_reproducao);
        if (modalView != null) {
            // Try to focus on the audio tracks grid first
            View audioGrid = modalView.findViewById(R.id.audio_tracks_grid);
            if (audioGrid != null && audioGrid.getVisibility() == View.VISIBLE) {
                audioGrid.requestFocus();
                return;
            }
            
            // Try to focus on the subtitle tracks grid second
            View subtitleGrid = modalView.findViewById(R.id.subtitle_tracks_grid);
            if (subtitleGrid != null && subtitleGrid.getVisibility() == View.VISIBLE) {
                subtitleGrid.requestFocus();
                return;
            }
            
            // If no specific grid is available, focus on the modal itself
            modalView.requestFocus();
        }
    }
    
    // Callback methods para LanguageConfigModal
    /**
     * Chamado quando uma faixa de áudio é selecionada no modal
     */
    private void selectAudioTrack(TrackItem track) {
        if (languageConfigModal != null) {
            languageConfigModal.selectAudioTrack(track);
        } else {
            Log.e(TAG, "LanguageConfigModal n\u00e3o inicializado");
        }
    }
    
    /**
     * Chamado quando uma faixa de legenda é selecionada no modal
     */
    private void selectSubtitleTrack(TrackItem track) {
        // Turning subtitles off disables the text type and stores subtitles_enabled false with no
        // language. Choosing a track enables text, overrides the first text group with the track's
        // index and stores its language. These values are kept in "player_settings", apart from
        // the resolution and aspect prefs, and applyTrackSelections reads them on each tracks
        // change.
        if (player == null || trackSelector == null) {
            Log.e(TAG, "Player ou trackSelector n\u00e3o inicializados");
            return;
        }
        
        try {
            DefaultTrackSelector.Parameters.Builder builder = 
                trackSelector.getParameters().buildUpon();
            
            SharedPreferences prefs = getSharedPreferences("player_settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            
            // Check if it's the "off" option
            if (track.isDisabled()) {
                builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true);
                // Salvar preferência de desabilitar legendas
                editor.putBoolean("subtitles_enabled", false)
                      .putString("selected_subtitle_language", null);
                Log.d(TAG, "Legendas desabilitadas");
            } else {
                // Find the text track group and apply specific track selection
                Tracks currentTracks = player.getCurrentTracks();
                // Only the first text group is used; the track index is taken as a position inside
                // that group.
                for (Tracks.Group group : currentTracks.getGroups()) {
                    if (group.getType() == C.TRACK_TYPE_TEXT) {
                        TrackGroup trackGroup = group.getMediaTrackGroup();
                        
                        builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                               .addOverride(new TrackSelectionOverride(trackGroup,
                                Arrays.asList(track.getTrackIndex())));
                        
                        // Salvar preferência de legenda
                        editor.putBoolean("subtitles_enabled", true)
                              .putString("selected_subtitle_language", track.getLanguage());
                        
                        Log.d(TAG, "Selecionando faixa de legenda: " + track.getLabel() + " (\u00edndice: " + track.getTrackIndex() + ")");
                        break;
                    }
                }
            }
            
            // Commit SharedPreferences changes
            editor.apply();
            Log.d(TAG, "\ud83d\udcbe Prefer\u00eancias de legenda salvas");
            
            trackSelector.setParameters(builder.build());
            
            // Atualizar modal após mudança
            updateModalWithCurrentSettings();
            
        } catch (Exception e) {
            Log.e(TAG, "Erro ao selecionar faixa de legenda", e);
        }
    }
    
    /**
     * Atualiza o modal com as configurações atuais do player
     */
    private void updateModalWithCurrentSettings() {
        // Returns while the player is idle or buffering, so calls made during a stream change
        // refresh nothing. When the player is ready or ended and the modal is open, it is hidden
        // and shown again.
        if (player == null || trackSelector == null) {
            Log.w(TAG, "Player ou trackSelector n\u00e3o dispon\u00edvel, usando dados de fallback");
            return;
        }
        
        // Check if player is ready
        if (player.getPlaybackState() == Player.STATE_IDLE || 
            player.getPlaybackState() == Player.STATE_BUFFERING) {
            Log.d(TAG, "Player ainda n\u00e3o pronto (state: " + player.getPlaybackState() + ")");
            return;
        }
        
        try {
            Log.d(TAG, "Player pronto, buscando faixas reais. Total de grupos: " +
                player.getCurrentTracks().getGroups().size());
            
            // Recreate modal to reflect changes if it's currently visible
            if (languageConfigModal != null && languageConfigModal.isVisible()) {
                languageConfigModal.hide();
                languageConfigModal.show();
            }
            
            Log.d(TAG, "Modal atualizado com configura\u00e7\u00f5es atuais do player");
        } catch (Exception e) {
            Log.e(TAG, "Erro ao atualizar modal com configura\u00e7\u00f5es atuais", e);
        }
    }
    
    /**
     * Apply current subtitle delay to the player
     */
    private void applySubtitleDelay() {
        // Only logs the stored delay and refreshes an open modal; it changes no player setting
        // itself.
        if (player == null) return;
        
        try {
            Log.d(TAG, "=== APLICANDO DELAY DE LEGENDA ===");
            Log.d(TAG, "Delay configurado: " + subtitleSettingsManager.getSubtitleDelay() + "s");
            
            // If the modal is visible, refresh it to show updated values
            if (languageConfigModal != null && languageConfigModal.isVisible()) {
                languageConfigModal.hide();
                languageConfigModal.show();
            }
            
            Log.d(TAG, "\u2705 Delay de legenda aplicado");
            Log.d(TAG, "==============================");
            
        } catch (Exception e) {
            Log.e(TAG, "\u274c Erro ao aplicar delay de legenda", e);
        }
    }

    /**
     * Applies the saved languages from "player_settings" to the new tracks. Audio is forced to the
     * track whose language tag equals the saved one. Subtitles are turned off when disabled, or
     * else the matching text track is forced. Matching is exact string equality, so "pt" does not
     * match "pt-BR", and a later group with a match replaces an earlier override. Subtitles count
     * as enabled when nothing is stored.
     */
    private void applyTrackSelections(Tracks tracks) {
        if (trackSelector == null) {
            return;
        }
        
        try {
            SharedPreferences prefs = getSharedPreferences("player_settings", MODE_PRIVATE);
            String savedAudioLanguage = prefs.getString("selected_audio_language", null);
            String savedSubtitleLanguage = prefs.getString("selected_subtitle_language", null);
            boolean subtitlesEnabled = prefs.getBoolean("subtitles_enabled", true);
            
            Log.d(TAG, "\ud83d\udcdd Configura\u00e7\u00f5es salvas encontradas:");
            Log.d(TAG, "- \u00c1udio: " + savedAudioLanguage);
            Log.d(TAG, "- Legenda: " + savedSubtitleLanguage);
            Log.d(TAG, "- Legendas habilitadas: " + subtitlesEnabled);
            
            // Built from the selector's current parameters, so the resolution cap that
            // onTracksChanged set just before is kept.
            DefaultTrackSelector.Parameters.Builder builder = trackSelector.getParameters().buildUpon();
            
            // Aplicar áudio salvo
            if (savedAudioLanguage != null) {
                for (Tracks.Group group : tracks.getGroups()) {
                    if (group.getType() == C.TRACK_TYPE_AUDIO) {
                        for (int i = 0; i < group.length; i++) {
                            Format format = group.getTrackFormat(i);
                            if (format.language != null && format.language.equals(savedAudioLanguage)) {
                                TrackSelectionOverride override = new TrackSelectionOverride(
                                    group.getMediaTrackGroup(),
                                    Arrays.asList(i)
                                );
                                builder.clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                                       .addOverride(override);
                                Log.d(TAG, "\u2705 Faixa de \u00e1udio restaurada: " + format.language);
                                break;
                            }
                        }
                    }
                }
            }
            
            // Aplicar legenda salva
            if (!subtitlesEnabled) {
                builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true);
                Log.d(TAG, "\u274c Legendas desabilitadas conforme configura\u00e7\u00e3o");
            } else if (savedSubtitleLanguage != null) {
                for (Tracks.Group group : tracks.getGroups()) {
                    if (group.getType() == C.TRACK_TYPE_TEXT) {
                        for (int i = 0; i < group.length; i++) {
                            Format format = group.getTrackFormat(i);
                            if (format.language != null && format.language.equals(savedSubtitleLanguage)) {
                                TrackSelectionOverride override = new TrackSelectionOverride(
                                    group.getMediaTrackGroup(),
                                    Arrays.asList(i)
                                );
                                builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                                       .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                                       .addOverride(override);
                                Log.d(TAG, "\u2705 Faixa de legenda restaurada: " + format.language);
                                break;
                            }
                        }
                    }
                }
            }
            
            // Aplicar as mudanças
            trackSelector.setParameters(builder.build());
            
            // Atualizar o modal com as configurações aplicadas
            updateModalWithCurrentSettings();
            
            Log.d(TAG, "\u2705 Configura\u00e7\u00f5es de \u00e1udio e legenda aplicadas com sucesso");
            
        } catch (Exception e) {
            Log.e(TAG, "\u274c Erro ao aplicar configura\u00e7\u00f5es salvas", e);
        }
    }
}

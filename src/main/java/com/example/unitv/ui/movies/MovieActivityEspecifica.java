/*
 * Detail-and-playback screen for one on-demand title, picked by the integer "stream_id" extra of
 * its starting Intent (-1 when absent). onCreate reads server settings, asks the repository for
 * the title's metadata and fills the text views and background with it. It also starts playback in
 * an embedded PlayerView and fills a paged row of other titles from the local database. Playback
 * runs on a shared ExoPlayer held by ExoPlayerManager: this activity only borrows references to it
 * (player, trackSelector, delayedRenderersFactory) in joinSharedPlayer and drops them in
 * releasePlayer on pause and stop. Database reads run on plain worker threads and every view
 * change is posted back with runOnUiThread. Before playing, a saved watch position leads to a
 * resume-or-restart prompt. The audio and subtitle choices made in the configuration modal are
 * saved to the "player_settings" preferences and reapplied about a second after each start.
 */
package com.example.unitv.ui.movies;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.HorizontalGridView;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.unitv.R;
import com.example.unitv.db.AppDatabase;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.TrackItem;
import com.example.unitv.model.VodInfo;
import com.example.unitv.model.VodStream;
import com.example.unitv.model.WatchProgress;
import com.example.unitv.player.DelayedRenderersFactory;
import com.example.unitv.repository.VodInfoRepository;
import com.example.unitv.ui.BaseActivity;
import com.example.unitv.ui.components.LanguageConfigModal;
import com.example.unitv.ui.components.players.ExoPlayerManager;
import com.example.unitv.ui.components.players.PlayerListener;
import com.example.unitv.ui.player.PlayerMovieActivity;
import com.example.unitv.ui.series.ModalConfigReproducaoFragment;
import com.example.unitv.ui.series.ModalResolucaoFragment;
import com.example.unitv.ui.series.ModalTitleDetailsFragment;
import com.example.unitv.util.FavoriteManager;
import com.example.unitv.util.IptvSettings;
import com.example.unitv.util.SubtitleSettingsManager;
import com.example.unitv.util.WatchHistoryManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity para exibir filmes específicos com ExoPlayer
 */
public class MovieActivityEspecifica extends BaseActivity implements 
        MovieHorizontalAdapter.OnMovieClickListener, 
        MovieHorizontalAdapter.OnLoadMoreListener,
        ModalConfigReproducaoFragment.SubtitleSettingsProvider,
        SubtitleSettingsManager.OnSettingsChangedListener {
    
    private static final String TAG = "MovieActivityEspecifica";
    private static final int PAGE_SIZE = 8; // Quantidade de filmes por página
    
    // Root Layout
    private ConstraintLayout rootLayout;
    
    // Views da interface
    private TextView movieTitleText;
    private TextView movieRankText;
    private TextView movieSubtitleText;
    private TextView genreOneText;
    private TextView genreTwoText;
    private TextView genreThreeText;
    private TextView directorNameText;
    private TextView cast1Text;
    private TextView cast2Text;
    private TextView cast3Text;
    private TextView sinopseText;
    
    // Animação de carregamento
    private ImageView loadingAnimation;
    private AnimationDrawable animationDrawable;
    
    // Modal de continuar VOD
    private View modalContinuarVod;
    private TextView textViewContinuarEm;
    private TextView buttonComecarDoInicio;
    private TextView buttonContinuar;
    
    // ExoPlayer
    private PlayerView playerView;
    /**
     * Borrowed reference to the shared player, set by joinSharedPlayer from ExoPlayerManager and
     * set back to null by releasePlayer; it is null before playback starts and between
     * onPause/onStop and the next onResume, so every use checks it first.
     */
    private ExoPlayer player;
    private ExoPlayerManager exoPlayerManager;
    /**
     * Kept in a field so that onResume can hand the same listener back to the shared manager after
     * the full-screen player has put in its own; it stays null until startPlaybackDirectly builds
     * it, and onResume skips reinstalling it while null.
     */
    private PlayerListener playerListener;
    
    // Controle
    private int streamId = -1;
    private VodInfoRepository vodInfoRepository; // Repository para carregar informações
    private VodInfo currentMovieInfo; // Informações do filme atual
    private FavoriteManager favoriteManager;
    private WatchHistoryManager historyManager;
    
    // Lista de filmes relacionados
    private HorizontalGridView relatedMoviesGrid;
    /**
     * Created only when the layout has the related grid; loadRelatedMovies reads it without a null
     * check, so it must only run after initializeRelatedMovies has built it.
     */
    private MovieHorizontalAdapter relatedMoviesAdapter;
    private AppDatabase database;
    
    // Paginação da lista de filmes
    private int currentPage = 0;
    /**
     * Drawn once per activity instance and passed unchanged with every page request, so pages 0,
     * 1, 2 of one screen are all asked for with the same seed; nextInt(MAX_VALUE - 1) yields 0 to
     * MAX_VALUE - 2, so after the +1 the seed runs from 1 to Integer.MAX_VALUE - 1 and is never
     * zero. A new screen opened from onMovieClick draws a fresh seed.
     */
    private final long relatedSeed = 1 + new java.util.Random().nextInt(Integer.MAX_VALUE - 1);
    /**
     * True while one page query is in flight; it is set before the worker thread starts and
     * cleared on the UI thread on both the success and exception paths, which keeps onLoadMore
     * from starting a second overlapping query.
     */
    private boolean isLoading = false;
    /**
     * Turns false for good after a short, empty or failed page, after which onLoadMore stops
     * asking for more.
     */
    private boolean hasMorePages = true;
    
    // Controle de clique
    private long lastClickTime = 0;
    private static final long CLICK_TIME_INTERVAL = 300; // 300ms entre cliques
    
    // Progresso de visualização
    private Handler progressHandler = new Handler(Looper.getMainLooper());
    private long lastProgressSaveTime = 0;

    private boolean hasLoadedInitialPosition = false;
    /**
     * Set by "Continuar": the saved position is applied once play() has built the player, since a
     * seek before it would be lost.
     */
    private boolean resumeAfterPlay = false;
    private boolean isModalInitialized = false;
    
    // Configuration Modal
    private LanguageConfigModal languageConfigModal;
    private View modalConfigReproducao;
    
    // Track adapters for configuration modal
    private TrackSelectionAdapter audioAdapter;
    /**
     * Both adapters are built in initializeConfigModal; every method that refills or reselects
     * them returns early while they are null, so calling those methods before the modal exists is
     * harmless.
     */
    private TrackSelectionAdapter subtitleAdapter;
    
    // Subtitle delay functionality
    private DefaultTrackSelector trackSelector;

    
    // Componentes para configurações de legenda
    private SubtitleSettingsManager subtitleSettingsManager;
    /**
     * Comes from ExoPlayerManager in joinSharedPlayer, is released in onPause and fetched again on
     * resume; the delay setters skip their work while it is null, so a delay change made with no
     * player attached is not pushed until applySavedSubtitleSettings runs again.
     */
    private DelayedRenderersFactory delayedRenderersFactory;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_especifica);
        
        // Initialize player manager
        exoPlayerManager = ExoPlayerManager.getInstance(this);
        
        // Must come before showLoadingAnimation below, because it is what assigns loadingAnimation
        // and animationDrawable; called earlier, the animation call would find null views and
        // silently do nothing.
        initializeUIElements();
        
        // Inicializar SubtitleSettingsManager
        subtitleSettingsManager = new SubtitleSettingsManager(this);
        // Registering this activity means size, style and delay changes made through the settings
        // manager come back into onSizeChanged, onStyleChanged and onDelayChanged further down.
        subtitleSettingsManager.setOnSettingsChangedListener(this);
        
        showLoadingAnimation();
        favoriteManager = new FavoriteManager(this);
        
        historyManager = new WatchHistoryManager(this);
        // Initialize repository using the server URL from IptvSettings
        IptvSettings settings = new IptvSettings(this);
        String serverUrl = settings.getServerUrl();
        String username = settings.getUsername();
        String password = settings.getPassword();
        // Missing settings become empty strings so the checks below and the repository call never
        // see null; an empty server URL then leaves vodInfoRepository null.
        serverUrl = serverUrl != null ? serverUrl : "";
        username = username != null ? username : "";
        password = password != null ? password : "";
        
        // With no server URL no repository is built, and the metadata load and history record
        // below are both skipped.
        if (!serverUrl.isEmpty()) {
            vodInfoRepository = new VodInfoRepository(serverUrl);
        }
        
        // Recebe o stream_id da Intent
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("stream_id")) {
            // streamId is taken from the extra even when the repository is null, so playback, the
            // favorite icon and the related row still work for that id; only the history record
            // and the metadata load depend on the repository. A missing value falls back to -1.
            streamId = intent.getIntExtra("stream_id", -1);
            if (streamId != -1 && vodInfoRepository != null) {
                // History is recorded before the metadata request, so the entry exists even if
                // that request later fails.
                historyManager.recordMovie(streamId);
                // Carrega as informações do filme
                loadMovieInfo(username, password, streamId);
            } else {
                Log.w(TAG, "No stream ID or repository available - keeping loading animation visible");
            }
        } else {
            Log.w(TAG, "No stream ID provided - keeping loading animation visible");
        }
        
        // Initialize database
        database = DatabaseManager.getInstance(this).getDatabase();
        
        // Configurar foco inicial
        rootLayout.setFocusable(false);
        // The root is kept out of focus so D-pad focus can go to the player view, which
        // initializePlayer asks for after layout; database must already be set above because
        // initializePlayer can start the saved-progress lookup that reads it.
        rootLayout.setFocusableInTouchMode(false);
        
        // Initialize Player
        initializePlayer();
        
        // Inicializar modal de configuração após o player estar pronto
        initializeConfigModal();
        
        // Encontra e configura os elementos da tela (após ExoPlayerManager)
        LinearLayout buttonFullscreen = findViewById(R.id.button_fullscreen_movie);
        // Both this button and a click on the player view itself lead to openFullscreenPlayer,
        // which shares the click throttle with the details views.
        buttonFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFullscreenPlayer();
            }
        });
        
        // Configura o botão de idioma
        LinearLayout buttonLanguage = findViewById(R.id.button_language_movie);
        // Opens the in-layout audio and subtitle panel; initializeConfigModal, called just above,
        // must have run for it to show without a retry.
        buttonLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfigReproducaoModal();
            }
        });
        
        // Configura o botão de resolução
        LinearLayout buttonResolution = findViewById(R.id.resolution_button_movie);
        // A new resolution fragment is built on each click and shown under a fixed tag, with no
        // arguments passed from this screen.
        buttonResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                ModalResolucaoFragment modal = new ModalResolucaoFragment();
                modal.show(fm, "modal_resolucao");
            }
        });
        
        // Configura os botões de detalhes do filme
        View[] detailButtons = {
            findViewById(R.id.genre_one_movie),
            findViewById(R.id.genre_two_movie),
            findViewById(R.id.genre_three_movie),
            findViewById(R.id.director_namel_movie),
            findViewById(R.id.cast1l_movie),
            findViewById(R.id.cast2l_movie),
            findViewById(R.id.cast3l_movie),
            findViewById(R.id.sinopse_txtl_movie)
        };

        // The same listener goes on all eight views, so any genre, director, cast or synopsis view
        // opens the details modal; views the layout lacks come back null and are skipped.
        for (View button : detailButtons) {
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMovieDetailsModal();
                    }
                });
            }
        }

        LinearLayout favoritesButton = findViewById(R.id.favorites_button_movies);
        // The icon is looked up inside the button and captured by the click listener, so toggling
        // and the initial state below both tint that same view.
        ImageView favoritesIcon = favoritesButton.findViewById(R.id.favorites_icon);
        
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMovieFavorite(favoritesIcon);
            }
        });
        
        // Verifica se o filme já está nos favoritos
        updateMovieFavoriteState(favoritesIcon);

        // Initialize related movies list
        initializeRelatedMovies();

    }
    
    /**
     * Alterna o status de favorito do filme atual
     */
    private void toggleMovieFavorite(ImageView favoritesIcon) {
        // -1 is the value streamId keeps when no id came in the Intent, so favoriting is refused
        // until a title is known.
        if (streamId == -1) {
            Log.w(TAG, "No movie selected for favoriting");
            return;
        }
        
        // The toggle's return value is the new state, which goes straight to the icon without a
        // second lookup.
        boolean isFavorite = favoriteManager.toggleVodFavorite(streamId);
        updateMovieFavoriteIconState(favoritesIcon, isFavorite);
        
        Log.d(TAG, "Movie " + streamId + (isFavorite ? " added to favorites" : " removed from favorites"));
    }
    
    /**
     * Atualiza o estado visual do ícone de favoritos para filmes
     */
    private void updateMovieFavoriteIconState(ImageView favoritesIcon, boolean isFavorite) {
        if (favoritesIcon == null) return;
        
        // The image is set again on every call so the tint below always lands on the favorite
        // drawable, whatever the view showed before.
        favoritesIcon.setImageResource(R.drawable.ic_favorite);
        
        if (isFavorite) {
            // Filme está nos favoritos - ícone destacado e selecionado
            favoritesIcon.setColorFilter(0xFFFFD600); // Amarelo
            favoritesIcon.setSelected(true);
        } else {
            // Filme não está nos favoritos - ícone normal
            favoritesIcon.setColorFilter(0xFFFFFFFF); // Branco
            favoritesIcon.setSelected(false);
        }
    }
    
    /**
     * Atualiza o estado visual do botão de favoritos para filmes
     */
    private void updateMovieFavoriteState(ImageView favoritesIcon) {
        // With no stream id the icon is left as the layout drew it.
        if (streamId != -1) {
            boolean isFavorite = favoriteManager.isVodFavorite(streamId);
            updateMovieFavoriteIconState(favoritesIcon, isFavorite);
        }
    }
    
    /**
     * Inicializa a lista de filmes relacionados
     */
    private void initializeRelatedMovies() {
        database = DatabaseManager.getInstance(getApplicationContext()).getDatabase();
        
        relatedMoviesGrid = findViewById(R.id.related_movies_grid);
        if (relatedMoviesGrid != null) {
            relatedMoviesAdapter = new MovieHorizontalAdapter(this);
            relatedMoviesAdapter.setOnMovieClickListener(this);
            relatedMoviesAdapter.setOnLoadMoreListener(this);
            relatedMoviesGrid.setAdapter(relatedMoviesAdapter);
            
            // Configurações de performance
            relatedMoviesGrid.setNumRows(1);
            relatedMoviesGrid.setRowHeight(280);
            relatedMoviesGrid.setItemSpacing(0);
            relatedMoviesGrid.setFocusScrollStrategy(HorizontalGridView.FOCUS_SCROLL_ALIGNED);
            relatedMoviesGrid.setItemAnimator(null);
            relatedMoviesGrid.setHasFixedSize(true);
            relatedMoviesGrid.setFocusable(true);
            relatedMoviesGrid.setFocusableInTouchMode(true);

            // Load movies from database with pagination
            loadRelatedMovies();
        }
    }
    
    /**
     * Carrega mais filmes relacionados do banco de dados com paginação
     */
    private void loadRelatedMovies() {
        // Returns at once while a page is loading, so overlapping triggers from onLoadMore or the
        // grid do not start duplicate queries.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The adapter is told about loading on the UI thread here and again inside both posted
        // blocks below, so its view of loading always matches isLoading.
        relatedMoviesAdapter.setLoading(true);
        
        // Executa em thread separada para não bloquear UI
        new Thread(() -> {
            try {
                // The offset is page times page size, e.g. currentPage 2 gives LIMIT 8 at offset
                // 16; if database is null no query and no posted block run, so the flags set above
                // stay as they are.
                if (database != null) {
                    // Carrega uma página de filmes
                    List<VodStream> movies = database.vodStreamDao().getRandomVodsNonAdult(PAGE_SIZE, currentPage * PAGE_SIZE, relatedSeed);
                    // Paging state and the adapter are changed only inside this UI-thread block,
                    // never on the worker thread, so isLoading and currentPage have a single
                    // writer.
                    runOnUiThread(() -> {
                        isLoading = false;
                        relatedMoviesAdapter.setLoading(false);
                        
                        if (movies != null && !movies.isEmpty()) {
                            // Page 0 replaces the adapter's whole list; later pages are appended
                            // after it.
                            if (currentPage == 0) {
                                // Primeira página - substitui todos os itens
                                relatedMoviesAdapter.updateMovies(movies);
                            } else {
                                // Páginas seguintes - adiciona aos itens existentes
                                relatedMoviesAdapter.appendMovies(movies);
                            }
                            // The page counter moves on only after a non-empty result, so a failed
                            // or empty load does not skip an offset.
                            currentPage++;
                            
                            // Se carregou menos que o tamanho da página, não há mais páginas
                            if (movies.size() < PAGE_SIZE) {
                                // A short page means the query ran out of rows, e.g. 5 results for
                                // a page of 8; paging stops without issuing one more query to find
                                // an empty page.
                                hasMorePages = false;
                                relatedMoviesAdapter.setHasMorePages(false);
                            }
                        } else {
                            // Null or empty results, including an empty first page, also end
                            // paging.
                            hasMorePages = false;
                            relatedMoviesAdapter.setHasMorePages(false);
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception in the query leaves loading off and paging ended for this screen,
                // so a failed offset is never retried.
                runOnUiThread(() -> {
                    isLoading = false;
                    relatedMoviesAdapter.setLoading(false);
                    hasMorePages = false;
                    relatedMoviesAdapter.setHasMorePages(false);
                });
            }
        }).start();
    }
    
    @Override
    public void onMovieClick(VodStream movie) {
        // Abre uma nova activity para reproduzir o filme
        Intent intent = new Intent(this, MovieActivityEspecifica.class);
        // The new screen gets only the stream id; the current one finishes so the back stack holds
        // one detail screen rather than a chain of them.
        intent.putExtra("stream_id", movie.getStreamId());
        startActivity(intent);
        // Finaliza a activity atual para substituir
        finish();
    }
    
    @Override
    public void onLoadMore() {
        // Both flags are checked here as well as inside loadRelatedMovies, so requests after the
        // last page cost nothing.
        if (hasMorePages && !isLoading) {
            loadRelatedMovies();
        }
    }
    
    /**
     * Libera o player e remove todas as referências
     */
    private void releasePlayer() {
        // Only references are dropped: the animation is hidden, the local player field cleared and
        // the view unbound, while ExoPlayerManager keeps the player itself.
        hideLoadingAnimation();
        
        // The player is the shared one, which ExoPlayerManager owns and releases: only the
        // reference is dropped here.
        player = null;
        
        // Unbinding the view stops it from drawing the shared player while another screen holds
        // it; an exception here is logged so the rest of the teardown still runs.
        if (playerView != null) {
            try {
                playerView.setPlayer(null);
            } catch (Exception e) {
                Log.e(TAG, "\u274c Exception clearing PlayerView: " + e.getMessage(), e);
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        // The player reference and the images are dropped after the superclass teardown.
        super.onDestroy();
        
        // Limpa flags de estado
        isModalInitialized = false;
        
        // Release player resources
        releasePlayer();
        
        // Limpa as imagens do RecyclerView para liberar memória
        if (relatedMoviesAdapter != null) {
            // The adapter's images are cleared after the player references, once the screen is
            // being torn down.
            relatedMoviesAdapter.clearImages();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the configuration modal is visible it captures the keys: D-pad and Enter pass on
        // only when focus is already inside it, Back and Escape close it, and every other key is
        // consumed.
        if (languageConfigModal != null && languageConfigModal.isVisible()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Ensure any focused view is within the modal
                    View currentFocus = getCurrentFocus();
                    // A view with focus outside the modal gets focus pulled back instead of the
                    // key being acted on; with no focused view at all the key goes on to the
                    // superclass.
                    if (currentFocus != null && !isViewInModal(currentFocus)) {
                        // Focus is outside modal, prevent this
                        forceModalFocus();
                        return true;
                    }
                    // If focus is within the modal, allow normal processing
                    return super.onKeyDown(keyCode, event);
                    
                // Back closes only the modal here and is consumed, so the screen stays open and
                // playback keeps running.
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                    languageConfigModal.hide();
                    return true;
                    
                default:
                    // Consume any other key events to maintain modal focus
                    return true;
            }
        }
        // Leaving the screen with Back or Escape stops the shared player through the manager
        // before the superclass handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            // Stop ExoPlayer before leaving
            exoPlayerManager.stop();
            exoPlayerManager.onStop();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Checks if a view is within the configuration modal
     */
    private boolean isViewInModal(View view) {
        // With no modal view loaded, no view counts as inside it.
        if (modalConfigReproducao == null) return false;
        
        // Climbs the parent chain from the view's parent up; the loop ends once a parent is no
        // longer a View, which is where the window root sits.
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent == modalConfigReproducao) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Forces focus back to the modal
     */
    private void forceModalFocus() {
        if (modalConfigReproducao != null) {
            // Try to focus on the first available track grid
            View audioGrid = modalConfigReproducao.findViewById(R.id.audio_tracks_grid);
            // Focus goes to the first visible target in this order: audio grid, then subtitle
            // grid, then the modal view itself.
            if (audioGrid != null && audioGrid.getVisibility() == View.VISIBLE) {
                audioGrid.requestFocus();
                return;
            }
            
            View subtitleGrid = modalConfigReproducao.findViewById(R.id.subtitle_tracks_grid);
            if (subtitleGrid != null && subtitleGrid.getVisibility() == View.VISIBLE) {
                subtitleGrid.requestFocus();
                return;
            }
            
            // Fallback: focus the modal itself
            modalConfigReproducao.requestFocus();
        }
    }
    
    /**
     * Shows the configuration modal
     */
    private void showConfigReproducaoModal() {
        Log.d(TAG, "\ud83d\udd0d DEBUG: Tentando exibir modal de configura\u00e7\u00e3o");
        
        // A failed or skipped earlier setup is retried once here; if the modal is still null, the
        // button press does nothing further.
        if (languageConfigModal == null) {
            Log.e(TAG, "\u274c ERROR: languageConfigModal \u00e9 nulo - tentando reinicializar");
            initializeConfigModal(); // Tenta reinicializar
            if (languageConfigModal == null) {
                Log.e(TAG, "\u274c ERROR: Falha ao reinicializar languageConfigModal");
                return;
            }
        }

        try {
            // Ensure modal view is visible first
            if (modalConfigReproducao != null) {
                // The modal view is made visible and raised before show() so it draws above the
                // player and the loading animation.
                modalConfigReproducao.setVisibility(View.VISIBLE);
                modalConfigReproducao.bringToFront();
            }
            
            // Update modal with current player data before showing
            updateModalTracksFromPlayer();
            
            // Tracks are refreshed from the player just before showing, so the lists reflect the
            // tracks at the moment the button is pressed.
            languageConfigModal.show();
            
            // Forcefully set focus to modal
            forceModalFocus();
            
            Log.d(TAG, "\u2705 Modal de configura\u00e7\u00e3o exibido com sucesso");
        } catch (Exception e) {
            Log.e(TAG, "\u274c ERROR: Erro ao exibir modal", e);
            e.printStackTrace();
        }
    }
    
    /**
     * Atualiza as faixas do modal com dados do player
     */
    private void updateModalTracksFromPlayer() {
        if (exoPlayerManager == null) {
            Log.w(TAG, "ExoPlayerManager n\u00e3o dispon\u00edvel para atualizar faixas");
            return;
        }
        
        try {
            // Tracks are read through the manager rather than the local player field, so this
            // still works while that field is null between releasePlayer and the next join.
            Tracks currentTracks = exoPlayerManager.getCurrentTracks();
            if (currentTracks != null) {
                Log.d(TAG, "\ud83d\udd04 Atualizando faixas do modal com dados do player");
                updateAudioOptions(currentTracks);
                updateSubtitleOptions(currentTracks);
                Log.d(TAG, "\u2705 Faixas do modal atualizadas com sucesso");
            } else {
                Log.w(TAG, "Nenhuma faixa dispon\u00edvel no player");
            }
        } catch (Exception e) {
            Log.e(TAG, "\u274c Erro ao atualizar faixas do modal", e);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // On each return the view is handed back to the shared manager and the references are
        // taken again, because onPause and onStop dropped them and a full-screen screen may have
        // used the player meanwhile.
        exoPlayerManager.setPlayerView(playerView);
        joinSharedPlayer();
        // The fullscreen player installs its own listener on the shared manager.
        if (playerListener != null) {
            exoPlayerManager.setPlayerListener(playerListener);
        }
        
        // Until the player reports playing, the loading animation covers the view; the listener's
        // onIsPlayingChanged hides it later.
        if (!exoPlayerManager.isPlaying()) {
            showLoadingAnimation();
        }
        // Pairs with cancelLifecycle(true) in openFullscreenPlayer, passing false once this screen
        // is back in front.
        exoPlayerManager.cancelLifecycle(false);

    }
    
    /**
     * Sincroniza com o progresso mais recente salvo no banco de dados
     */
    private void syncWithLatestWatchProgress() {
        new Thread(() -> {
            try {
                WatchProgress progress = database.watchProgressDao()
                                                .getWatchProgress(streamId);
                
                // Só restaura posição se encontrarmos um registro válido
                if (progress != null && progress.getLastWatchedPosition() > 0) {
                    // Usar uma cópia final para evitar problemas em lambda
                    final long finalPosition = progress.getLastWatchedPosition();
                    // Aplica a posição no player (precisa ser na UI thread)
                    runOnUiThread(() -> {
                        try {
                            exoPlayerManager.seekTo(finalPosition);
                        } catch (Exception e) {
                            Log.e(TAG, "\u274c MINI SYNC DEBUG - Error applying progress on UI thread", e);
                        }
                    });
                }
            } catch (Exception e) {
                Log.e(TAG, "\u274c MINI SYNC DEBUG - Error syncing with latest watch progress (Ask Gemini)", e);
            }
        }).start();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        exoPlayerManager.onPause();
        // Pause goes through the manager first, then local player state and the loading animation
        // are cleared. The delay processor goes too, before a full-screen player sets up its own;
        // onResume sets this screen's up again.
        if (delayedRenderersFactory != null) {
            delayedRenderersFactory.release();
        }
        releasePlayer();
    }
    
    /**
     * Inicializa todos os elementos da interface do usuário
     */
    private void initializeUIElements() {
        // Initialize root layout
        rootLayout = findViewById(R.id.main_root_layout);
        
        // Any of these may be null if the layout lacks the id; populateMovieInfo checks each one
        // before writing.
        movieTitleText = findViewById(R.id.text_movie_title);
        movieRankText = findViewById(R.id.text_movie_rank);
        movieSubtitleText = findViewById(R.id.text_movie_subtitle);
        genreOneText = findViewById(R.id.genre_one_movie);
        genreTwoText = findViewById(R.id.genre_two_movie);
        genreThreeText = findViewById(R.id.genre_three_movie);
        directorNameText = findViewById(R.id.director_namel_movie);
        cast1Text = findViewById(R.id.cast1l_movie);
        cast2Text = findViewById(R.id.cast2l_movie);
        cast3Text = findViewById(R.id.cast3l_movie);
        sinopseText = findViewById(R.id.sinopse_txtl_movie);
        
        
        // Initialize loading animation
        loadingAnimation = findViewById(R.id.loading_animation_movie);
        // Only a frame animation drawable gets started and stopped; with any other drawable the
        // loading view is just shown and hidden.
        if (loadingAnimation != null && loadingAnimation.getDrawable() instanceof AnimationDrawable) {
            animationDrawable = (AnimationDrawable) loadingAnimation.getDrawable();
        }
        
        // Initialize continuar VOD modal
        initializeContinuarVodModal();
    }
    
    /**
     * Carrega as informações do filme
     */
    private void loadMovieInfo(String username, String password, int vodId) {
        // Credentials come from onCreate, already turned from null into empty strings.
        Log.d(TAG, "Loading movie info for VOD ID: " + vodId);
        
        // Mostra animação de carregamento enquanto carrega as informações
        showLoadingAnimation();
        
        // The repository callbacks are posted back to the UI thread before touching any view, so
        // this code makes no assumption about which thread they arrive on.
        vodInfoRepository.getVodInfo(username, password, vodId, new VodInfoRepository.VodInfoCallback() {
            @Override
            public void onSuccess(VodInfo vodInfo) {
                runOnUiThread(() -> {
                    populateMovieInfo(vodInfo);
                    // NÃO escondemos a animação aqui - apenas quando o player estiver reproduzindo
                });
            }

            @Override
            public void onError(Throwable t) {
                Log.e(TAG, "Error loading movie info", t);
                // On failure only the title changes; every other field keeps its layout text and
                // the loading animation stays up.
                runOnUiThread(() -> {
                    // Mostra mensagem de erro
                    if (movieTitleText != null) {
                        movieTitleText.setText("Erro ao carregar filme");
                    }
                });
            }
        });
    }
    
    /**
     * Preenche as informações do filme na interface
     */
    private void populateMovieInfo(VodInfo vodInfo) {
        // The response is kept in currentMovieInfo only when it carries an info block; otherwise
        // the details modal and full-screen title stay unavailable.
        if (vodInfo != null && vodInfo.getInfo() != null) {
            // Salva as informações do filme para o modal
            currentMovieInfo = vodInfo;
            VodInfo.Info info = vodInfo.getInfo();
            
            // Preenche o título
            if (movieTitleText != null && info.getName() != null) {
                movieTitleText.setText(info.getName());
            }
            
            // Preenche o rating
            if (movieRankText != null) {
                // A positive five-point rating wins and is shown with one decimal, e.g. 3.76
                // becomes 3.8 with the separator of the device locale; otherwise the raw rating
                // string is used, and with neither the layout text stays.
                if (info.getRating5Based() > 0) {
                    movieRankText.setText(String.format("%.1f", info.getRating5Based()));
                } else if (info.getRating() != null && !info.getRating().isEmpty()) {
                    movieRankText.setText(info.getRating());
                }
            }
            
            // Preenche informações do subtítulo (país | data | gênero)
            if (movieSubtitleText != null) {
                // Builds "country | date | first genre", adding the separator only after a part
                // already written; e.g. country "BR", date "2020-03-15" and genre "Drama, Action"
                // give "BR | 15/03/2020 | Drama", while only a genre gives just "Drama".
                StringBuilder subtitle = new StringBuilder();
                
                if (info.getCountry() != null && !info.getCountry().isEmpty()) {
                    subtitle.append(info.getCountry());
                }
                
                if (info.getReleaseDate() != null && !info.getReleaseDate().isEmpty()) {
                    String formattedDate = formatDateToBrazilian(info.getReleaseDate());
                    if (subtitle.length() > 0) subtitle.append(" | ");
                    subtitle.append(formattedDate);
                }
                
                if (info.getGenre() != null && !info.getGenre().isEmpty()) {
                    // Pega o primeiro gênero
                    String firstGenre = info.getGenre().split(",")[0].trim();
                    if (subtitle.length() > 0) subtitle.append(" | ");
                    subtitle.append(firstGenre);
                }
                
                if (subtitle.length() > 0) {
                    movieSubtitleText.setText(subtitle.toString());
                }
            }
            
            // Preenche os gêneros
            if (info.getGenre() != null && !info.getGenre().isEmpty()) {
                // Splits on commas and trims, e.g. "Drama, Action" fills slot one with "Drama" and
                // slot two with "Action" and clears slot three; with no genre at all none of the
                // three slots is touched.
                String[] genres = info.getGenre().split(",");
                if (genreOneText != null && genres.length > 0) {
                    genreOneText.setText(genres[0].trim());
                }
                if (genreTwoText != null && genres.length > 1) {
                    genreTwoText.setText(genres[1].trim());
                } else if (genreTwoText != null) {
                    // A missing second or third value blanks the slot, so the placeholder text
                    // from the layout does not sit beside real data.
                    genreTwoText.setText("");
                }
                if (genreThreeText != null && genres.length > 2) {
                    genreThreeText.setText(genres[2].trim());
                } else if (genreThreeText != null) {
                    genreThreeText.setText("");
                }
            }
            
            // Preenche o diretor
            if (directorNameText != null && info.getDirector() != null && !info.getDirector().isEmpty()) {
                // Se houver múltiplos diretores, pega o primeiro
                String firstDirector = info.getDirector().split(",")[0].trim();
                directorNameText.setText(firstDirector);
            }
            
            // Preenche o elenco (até 3 membros)
            if (info.getCast() != null && !info.getCast().isEmpty()) {
                // Same scheme as the genres: up to three comma-separated names, trimmed, with
                // missing slots blanked.
                String[] castMembers = info.getCast().split(",");
                if (cast1Text != null && castMembers.length > 0) {
                    cast1Text.setText(castMembers[0].trim());
                }
                if (cast2Text != null && castMembers.length > 1) {
                    cast2Text.setText(castMembers[1].trim());
                } else if (cast2Text != null) {
                    cast2Text.setText("");
                }
                if (cast3Text != null && castMembers.length > 2) {
                    cast3Text.setText(castMembers[2].trim());
                } else if (cast3Text != null) {
                    cast3Text.setText("");
                }
            }
            
            // Preenche a sinopse
            if (sinopseText != null) {
                // The plot is preferred; the description is only used when the plot is null or
                // empty.
                if (info.getPlot() != null && !info.getPlot().isEmpty()) {
                    sinopseText.setText(info.getPlot());
                } else if (info.getDescription() != null && !info.getDescription().isEmpty()) {
                    sinopseText.setText(info.getDescription());
                }
            }
            
            // Load background image from backdrop_path
            loadBackgroundImage(info);
            
            Log.d(TAG, "Movie info populated successfully");
        } else {
            Log.w(TAG, "VOD info is null");
        }
    }
    
    /**
     * Carrega a imagem de background a partir do backdrop_path
     */
    private void loadBackgroundImage(VodInfo.Info info) {
        // The backdrop becomes the root layout's background, so without the root there is nothing
        // to load into.
        if (rootLayout == null) {
            Log.w(TAG, "Root layout not found");
            return;
        }
        
        String[] backdropPaths = info.getBackdropPath();
        // Only the first backdrop path is used, and only when it is non-empty; otherwise the
        // layout's own background stays.
        if (backdropPaths != null && backdropPaths.length > 0 && backdropPaths[0] != null && !backdropPaths[0].isEmpty()) {
            String firstBackdrop = backdropPaths[0];
            Log.d(TAG, "Loading background image from: " + firstBackdrop);
            
            // Use Glide to load the image and set as background
            Glide.with(this)
                .load(firstBackdrop)
                .placeholder(R.drawable.bg_head_placehoder) // Temporary placeholder
                .error(R.drawable.bg_head_placehoder) // Fallback image
                .centerCrop()
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, 
                                              Transition<? super Drawable> transition) {
                        // The loaded drawable replaces the whole screen background, and the center
                        // crop fills it.
                        rootLayout.setBackground(resource);
                    }
                    
                    // Nothing is undone on clear, so the last background set stays in place.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        // Called when the resource is cleared
                    }
                });
        } else {
            Log.d(TAG, "No backdrop_path available, keeping default background");
        }
    }
    
    /**
     * Formata a data para o padrão brasileiro (dd/MM/yyyy)
     */
    private String formatDateToBrazilian(String dateString) {
        // Formats are tried in order and the first that parses strictly wins, so "15-03-2020"
        // is not read year-first. Null, empty or unparsable input is returned unchanged.
        if (dateString == null || dateString.isEmpty()) {
            // Null and empty strings come back as given, so callers can pass the raw field.
            return dateString;
        }
        
        try {
            // Lista de formatos possíveis
            SimpleDateFormat[] inputFormats = {
                new SimpleDateFormat("yyyy-MM-dd", Locale.US),
                new SimpleDateFormat("yyyy/MM/dd", Locale.US),
                new SimpleDateFormat("dd-MM-yyyy", Locale.US),
                new SimpleDateFormat("dd/MM/yyyy", Locale.US)
            };
            
            // Every matching input is written as day/month/year, e.g. "2020/03/15" gives
            // "15/03/2020".
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt", "BR"));
            
            // Tenta cada formato até encontrar um que funcione
            for (SimpleDateFormat inputFormat : inputFormats) {
                try {
                    // Strict parsing rejects out-of-range fields instead of rolling them over,
                    // which is what lets a day-first string fall through the year-first patterns.
                    inputFormat.setLenient(false);
                    // DateFormat.parse only needs the pattern to match from the start, so trailing
                    // text is ignored, e.g. "2020-03-15 12:00:00" still gives "15/03/2020".
                    Date date = inputFormat.parse(dateString);
                    return outputFormat.format(date);
                } catch (ParseException ignored) {
                    // Continua tentando outros formatos
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Error formatting date: " + dateString, e);
        }
        
        // Se não conseguir formatar, retorna a string original
        return dateString;
    }
    
    /**
     * Inicializa o player
     */
    private void initializePlayer() {
        
        // Any failure while wiring the view or starting playback is caught below, and the shared
        // manager's release is called.
        try {
            // Initialize PlayerView
            playerView = findViewById(R.id.exoPlayerView);
            
            // Setup PlayerView with manager
            exoPlayerManager.setPlayerView(playerView);
            
            // Set up click listener for fullscreen
            playerView.setOnClickListener(v -> {
                // A tap on the embedded video goes the same way as the full-screen button.
                openFullscreenPlayer();
            });

            // Ensure PlayerView can receive focus for proper outline display
            if (playerView != null) {
                playerView.setFocusable(true);
                playerView.setFocusableInTouchMode(true);
                
                // Focus is requested in a post so it runs after layout, once the view can actually
                // take focus.
                playerView.post(() -> {
                    // Set initial focus to playerView
                    playerView.requestFocus();
                    Log.d(TAG, "Focus set to playerView");
                });
            }

            // Only start playback if we have a stream ID
            if (streamId != -1) {
                // Playback only starts with a known stream id; without one the view stays empty
                // behind the loading animation.
                startPlayback();
            } else {
                Log.w(TAG, "No stream ID provided");
            }
        } catch (Exception e) {
            Log.e(TAG, "\u274c Exception during player initialization: " + e.getMessage(), e);
            // On failure the shared manager is released, not just the local references.
            exoPlayerManager.release();
        }
    }
    
    /**
     * Mostra a animação de carregamento
     */
    private void showLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.setVisibility(View.VISIBLE);
            // Ensure the loading animation is in the foreground
            loadingAnimation.bringToFront();
            // Also bring it to the front within its parent container
            if (loadingAnimation.getParent() instanceof ViewGroup) {
                ((ViewGroup) loadingAnimation.getParent()).bringChildToFront(loadingAnimation);
            }
            // A raised elevation plus bringToFront keep the spinner drawn over the player view;
            // hideLoadingAnimation puts the elevation back to 0.
            loadingAnimation.setElevation(20f);
            if (animationDrawable != null) {
                animationDrawable.start();
            }
            Log.d(TAG, "\ud83d\udd04 Loading animation started for data loading");
        }
    }
    
    /**
     * Esconde a animação de carregamento
     */
    private void hideLoadingAnimation() {
        // Hidden with GONE so it takes no space, and the frame animation is stopped only if it is
        // running.
        if (loadingAnimation != null) {
            loadingAnimation.setVisibility(View.GONE);
            loadingAnimation.setElevation(0f);
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            Log.d(TAG, "\u2705 Loading animation stopped");
        }
    }
    
    /**
     * Inicia a reprodução do filme
     */
    private void startPlayback() {
        
        // Primeiro verifica se há progresso salvo
        checkProgressAndStartPlayback();
    }
    
    /**
     * Verifica se há progresso salvo e inicia a reprodução adequadamente
     */
    private void checkProgressAndStartPlayback() {
        // The progress lookup runs off the UI thread, and whichever way it ends, the next step is
        // posted back to the UI thread.
        new Thread(() -> {
            try {
                // database was set in onCreate before initializePlayer reached this point; an
                // exception here, including a null database, falls through to playing from the
                // start.
                WatchProgress progress = database.watchProgressDao().getWatchProgress(streamId);
                // Only a strictly positive saved position asks the user; zero or no record starts
                // from the start with no prompt.
                if (progress != null && progress.getLastWatchedPosition() > 0) {
                    // Existe progresso - mostra modal de continuar
                    long savedPosition = progress.getLastWatchedPosition();
                    runOnUiThread(() -> showContinuarVodModal(savedPosition));
                } else {
                    // Não há progresso - inicia do início
                    runOnUiThread(() -> startPlaybackDirectly());
                }
            } catch (Exception e) {
                Log.e(TAG, "Erro ao verificar progresso", e);
                // Em caso de erro, inicia do início
                runOnUiThread(() -> startPlaybackDirectly());
            }
        }).start();
    }
    
    /**
     * Inicia a reprodução diretamente do início
     */
    private void startPlaybackDirectly() {
        // Reached from the first-run path, "Começar do início" and "Continuar"; each call builds
        // and installs a new listener, kept in playerListener so onResume can put it back.
        exoPlayerManager.setPlayerView(playerView);
        
        // Set up player listener to follow the player state
        exoPlayerManager.setPlayerListener(playerListener = new PlayerListener() {
            @Override
            public void onBandwidthChanged(long bandwidth) {
            }
            
            @Override
            public void onTracksChanged(Tracks tracks) {
                Log.d(TAG, "onTracksChanged chamado");
                // Null tracks are ignored; otherwise the modal is refreshed on the UI thread but
                // not opened.
                if (tracks == null) {
                    Log.w(TAG, "Tracks \u00e9 nulo");
                    return;
                }
                // Atualiza o modal com as novas faixas quando mudanças de faixas ocorrem
                // O modal só será aberto quando o usuário clicar no botão de idioma
                runOnUiThread(() -> {
                    if (languageConfigModal != null) {
                        languageConfigModal.updateModalWithCurrentSettings();
                        Log.d(TAG, "Modal atualizado com as novas faixas");
                    } else {
                        Log.w(TAG, "languageConfigModal \u00e9 nulo, n\u00e3o \u00e9 poss\u00edvel atualizar as faixas");
                    }
                });
            }
            
            @Override
            public void onPlayerError(PlaybackException error) {
            }
            
            // Buffering, idle, ended and paused all show the spinner; only the start of actual
            // playback hides it.
            @Override
            public void onBuffering() {
                // Show loading animation during buffering
                showLoadingAnimation();
            }
            
            @Override
            public void onIdle() {
                // Show loading animation when player is idle
                showLoadingAnimation();
            }
            
            @Override
            public void onReady() {
                // Marca que a posição inicial já foi carregada
                hasLoadedInitialPosition = true;
            }
            
            @Override
            public void onEnded() {
                // Show loading animation when playback ends
                showLoadingAnimation();
                
                // The manager is given the player's duration as the completed position when the
                // title ends.
                exoPlayerManager.markAsCompleted(exoPlayerManager.getDuration());
            }

            
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Visibility follows isPlaying alone, so a user pause also brings the spinner
                // back.
                if (isPlaying) {
                    // Hide loading animation when playback starts
                    hideLoadingAnimation();
                } else {
                    // Show loading animation when playback pauses
                    showLoadingAnimation();
                }
            }
        });
        
        // The container extension comes from the local database on a worker thread; play() itself
        // is then posted back to the UI thread.
        new Thread(() -> {
            // Try to get container extension from database
            String containerExtension = "";
            try {
                VodStream vodStream = database.vodStreamDao().getByStreamId(streamId);
                if (vodStream != null) {
                    Log.d(TAG, "Found VodStream in database: " + vodStream.getName());
                    if (vodStream.getContainerExtension() != null && !vodStream.getContainerExtension().isEmpty()) {
                        // ExoPlayerManager adds the ".", so a stored "mkv" is passed as is. With
                        // no record or no extension, play receives an empty extension.
                        containerExtension = vodStream.getContainerExtension();
                        Log.d(TAG, "Using container extension from database: " + vodStream.getContainerExtension());
                    } else {
                        Log.w(TAG, "VodStream found but no container extension");
                    }
                } else {
                    Log.w(TAG, "VodStream not found in database for streamId: " + streamId);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error accessing database for container extension: " + e.getMessage());
            }
            
            // Make final copies for lambda
            final String finalContainerExtension = containerExtension;
            
            runOnUiThread(() -> {

                // Called with the stream id, the extension and the "movie" type; play() may build
                // a new shared player, which is why the references are taken again right after it.
                exoPlayerManager.play(streamId, finalContainerExtension, "movie");
                // play() may build a new shared player, so it is joined afterwards
                joinSharedPlayer();
                // Set by onContinuarClick; it is cleared before the seek is scheduled so that a
                // later startPlaybackDirectly does not seek again.
                if (resumeAfterPlay) {
                    resumeAfterPlay = false;
                    loadAndResumeWatchProgressDirectly();
                }
                
                // Carrega e aplica configurações salvas de tracks
                loadAndApplySavedTrackSettings();
            });
        }).start();
        
        // Show loading animation
        showLoadingAnimation();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // The view is handed to the manager on each start as well as on resume, since another
        // screen may have taken the shared player meanwhile.
        exoPlayerManager.setPlayerView(playerView);
    }
    
    
    

    @Override
    protected void onStop() {
        super.onStop();
        // The manager's own stop handling runs first, then the local references are dropped, just
        // as in onPause.
        exoPlayerManager.onStop();
        releasePlayer();
    }

    /**
     * Takes the shared player that ExoPlayerManager holds, its track selector and its renderers
     * factory, whose delay processor then shows the cues on this screen's SubtitleView.
     */
    private void joinSharedPlayer() {
        // Needs playerView already set by initializePlayer, because the subtitle processor is
        // built on its SubtitleView; with no shared player, trackSelector stays null.
        player = exoPlayerManager.getExoPlayer();
        trackSelector = player != null ? (DefaultTrackSelector) player.getTrackSelector() : null;
        delayedRenderersFactory = exoPlayerManager.getRenderersFactory();
        if (delayedRenderersFactory != null) {
            // The delay processor is pointed at this screen's SubtitleView each time, taking it
            // back from any other screen that used the same factory.
            delayedRenderersFactory.initializeSubtitleProcessor(playerView.getSubtitleView());
        }
    }

    /**
     * Retorna a instância atual do ExoPlayer
     */
    @Override
    public ExoPlayer getPlayer() {
        // Part of the settings-provider contract used by the configuration modal; callers must
        // cope with null, which only triggers a log here.
        if (player == null) {
            Log.w(TAG, "\u26a0\ufe0f getPlayer() called but player is null");
        }
        return player;
    }
    
    /**
     * Retorna a instância atual do DefaultTrackSelector
     */
    @Override
    public DefaultTrackSelector getTrackSelector() {
        // Null until joinSharedPlayer has run with a live player, and again after onPause or
        // onStop.
        if (trackSelector == null) {
            Log.w(TAG, "\u26a0\ufe0f getTrackSelector() called but trackSelector is null");
        }
        return trackSelector;
    }
    
    /**
     * Retorna a referência ao SubtitleView
     */
    @Override
    public SubtitleView getSubtitleView() {
        // Read straight from the view each time instead of cached, so it tracks the view's current
        // SubtitleView.
        if (playerView != null) {
            try {
                return playerView.getSubtitleView();
            } catch (Exception e) {
                Log.e(TAG, "\u274c Exception getting SubtitleView: " + e.getMessage(), e);
                return null;
            }
        }
        Log.w(TAG, "\u26a0\ufe0f getSubtitleView() called but playerView is null");
        return null;
    }
    
    /**
     * Aplica as configurações de legenda salvas
     */
    @Override
    public void applySavedSubtitleSettings() {
        // Both the view and the settings manager are needed; without either the call returns
        // before changing anything.
        if (playerView == null || subtitleSettingsManager == null) {
            Log.w(TAG, "Cannot apply subtitle settings - playerView or subtitleSettingsManager is null");
            return;
        }
        
        SubtitleView subtitleView = playerView.getSubtitleView();
        if (subtitleView == null) {
            Log.w(TAG, "Cannot apply subtitle settings - subtitleView is null");
            return;
        }
        
        try {
            // Visual style goes to the SubtitleView first, then the delay goes to the renderers
            // factory; an exception in either is logged and not rethrown.
            Log.d(TAG, "Applying saved subtitle settings");
            
            // Aplica as configurações visuais (tamanho e estilo)
            subtitleSettingsManager.applySettings(subtitleView);
            
            // Aplica o delay da legenda
            applySubtitleDelay();
            
            Log.d(TAG, "\u2705 Subtitle settings applied successfully");
        } catch (Exception e) {
            Log.e(TAG, "\u274c Error applying subtitle settings", e);
        }
    }
    
    /**
     * Aplica o delay da legenda
     */
    private void applySubtitleDelay() {
        // Seconds are turned into milliseconds and cut toward zero, e.g. 1.5 s gives 1500 and
        // -0.25 s gives -250; nothing happens without a factory.
        if (delayedRenderersFactory != null && subtitleSettingsManager != null) {
            float delaySeconds = subtitleSettingsManager.getSubtitleDelay();
            long delayMs = (long) (delaySeconds * 1000);
            
            // Aplica o delay no RenderersFactory
            delayedRenderersFactory.setSubtitleOffset(delayMs);
            
            Log.d(TAG, "Applied subtitle delay: " + delaySeconds + "s");
        }
    }
    
    /**
     * Adiciona um listener para garantir que o delay seja aplicado corretamente
     */
    private void setupSubtitleDelayListener() {
        if (player == null) {
            return;
        }
        
        player.addListener(new Player.Listener() {
            @Override
            public void onTracksChanged(Tracks tracks) {
                Log.d(TAG, "Tracks changed - applying subtitle delay if needed");
                if (subtitleSettingsManager != null && subtitleSettingsManager.getSubtitleDelay() != 0) {
                    applySubtitleDelay();
                }
            }
            
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Log.d(TAG, "Playback state changed: " + playbackState);
                if (playbackState == Player.STATE_READY && subtitleSettingsManager != null && subtitleSettingsManager.getSubtitleDelay() != 0) {
                    applySubtitleDelay();
                }
            }
        });
        
        Log.d(TAG, "Subtitle delay listener configured");
    }

    /**
     * Atualiza o modal com as configurações atuais da reprodução
     */
    private void updateModalWithCurrentSettings() {
        // While the player is idle or buffering, or before the player and selector are joined,
        // placeholder lists are shown; in any other state the real track lists are read.
        if (player != null && trackSelector != null) {
            // Verifica se o player está pronto
            if (player.getPlaybackState() == Player.STATE_IDLE || player.getPlaybackState() == Player.STATE_BUFFERING) {
                Log.d(TAG, "Player ainda n\u00e3o pronto (state: " + player.getPlaybackState() + "), usando dados de fallback");
                updateWithFallbackData();
                return;
            }
            
            try {
                // Any exception while reading tracks also drops back to the placeholder lists, so
                // the modal never stays empty.
                Tracks currentTracks = player.getCurrentTracks();
                
                Log.d(TAG, "Player pronto, buscando faixas reais. Total de grupos: " + currentTracks.getGroups().size());
                
                // Atualiza opções de áudio
                updateAudioOptions(currentTracks);

                // Atualiza opções de legenda
                updateSubtitleOptions(currentTracks);
                
                Log.d(TAG, "Modal atualizado com configura\u00e7\u00f5es atuais do player");
            } catch (Exception e) {
                Log.e(TAG, "Erro ao atualizar modal com configura\u00e7\u00f5es atuais", e);
                // Em caso de erro, usar dados de fallback
                updateWithFallbackData();
            }
        } else {
            Log.w(TAG, "Player ou trackSelector n\u00e3o dispon\u00edvel, usando dados de fallback");
            updateWithFallbackData();
        }
    }
    
    /**
     * Atualiza o modal com dados de fallback quando o player não está pronto
     */
    private void updateWithFallbackData() {
        // One "original" audio entry marked selected, and only the disabled entry for subtitles.
        Log.d(TAG, "Usando dados de fallback para \u00e1udio e legenda");
        
        // Dados de fallback para áudio
        if (audioAdapter != null) {
            List<TrackItem> audioTracks = new ArrayList<>();
            audioTracks.add(new TrackItem(0, "\u00c1udio Principal", "original", true));
            audioAdapter.updateTracks(audioTracks);
            Log.d(TAG, "Dados de fallback para \u00e1udio aplicados");
        }

        // Dados de fallback para legenda
        if (subtitleAdapter != null) {
            List<TrackItem> subtitleTracks = new ArrayList<>();
            subtitleTracks.add(new TrackItem("Desabilitado", true, C.TRACK_TYPE_TEXT));
            subtitleAdapter.updateTracks(subtitleTracks);
            Log.d(TAG, "Dados de fallback para legenda aplicados");
        }
    }
    
    /**
     * Rebuilds the audio list from every audio group in the given tracks; each item keeps its
     * index inside its own group plus that group, so items from two groups can share an index and
     * are told apart by the group.
     */
    private void updateAudioOptions(Tracks tracks) {
        if (audioAdapter == null) return;
        
        List<TrackItem> audioTracks = new ArrayList<>();
        boolean hasAudioGroup = false;
        
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() == C.TRACK_TYPE_AUDIO) {
                hasAudioGroup = true;
                Log.d(TAG, "Grupo de \u00e1udio encontrado com " + group.length + " faixas");
                
                for (int i = 0; i < group.length; i++) {
                    Format format = group.getTrackFormat(i);
                    boolean isSelected = group.isTrackSelected(i);
                    
                    // Get language and create label
                    String language = format.language != null && !format.language.isEmpty() ? format.language : "und";
                    // Labels are built from whatever the format has, e.g. no label, language "en",
                    // 2 channels and bitrate 128000 give "Áudio 1 (EN) - 2ch - 128kbps"; "und"
                    // marks an unknown language and adds no suffix.
                    String label = format.label != null && !format.label.isEmpty() ? format.label : "\u00c1udio " + (i + 1);
                    
                    // Add more details to label if available
                    StringBuilder trackLabel = new StringBuilder(label);
                    if (!language.equals("und")) {
                        trackLabel.append(" (").append(language.toUpperCase()).append(")");
                    }
                    if (format.channelCount > 0) {
                        trackLabel.append(" - ").append(format.channelCount).append("ch");
                    }
                    if (format.bitrate > 0) {
                        // Integer division, so 95999 bit/s shows as 95kbps.
                        trackLabel.append(" - ").append(format.bitrate / 1000).append("kbps");
                    }
                    
                    // Obter o TrackGroup do grupo
                    TrackGroup trackGroup = group.getMediaTrackGroup();
                    audioTracks.add(new TrackItem(i, trackLabel.toString(), language, isSelected, trackGroup));
                    Log.d(TAG, "\ud83c\udfb5 Faixa de \u00e1udio criada: idx=" + i + ", label=" + trackLabel.toString() + 
                          ", lang=" + language + ", selected=" + isSelected + ", group=" + trackGroup);
                }
            }
        }
        
        // If no audio tracks found, add fallback
        if (!hasAudioGroup || audioTracks.isEmpty()) {
            // With no audio group, or groups with zero tracks, one placeholder entry is listed so
            // the list is never empty.
            Log.w(TAG, "Nenhuma faixa de \u00e1udio encontrada, usando fallback");
            audioTracks.add(new TrackItem(0, "\u00c1udio Principal", "original", true));
        }
        
        audioAdapter.updateTracks(audioTracks);
        Log.d(TAG, "Op\u00e7\u00f5es de \u00e1udio atualizadas: " + audioTracks.size() + " faixas");
    }
    
    /**
     * Two passes over the groups: the first only finds whether any text track is selected, so that
     * "Desabilitado" can be added first and marked selected exactly when none is; the second adds
     * every text track. E.g. two tracks with the second selected give three entries, with only the
     * last marked.
     */
    private void updateSubtitleOptions(Tracks tracks) {
        if (subtitleAdapter == null) return;
        
        List<TrackItem> subtitleTracks = new ArrayList<>();
        
        boolean hasTextGroup = false;
        boolean isAnyTextSelected = false;
        
        // Verificar se há grupo de texto e se alguma faixa está selecionada
        for (Tracks.Group group : tracks.getGroups()) {
            // The inner loop stops at the first selected track of a group; later groups are still
            // checked.
            if (group.getType() == C.TRACK_TYPE_TEXT) {
                hasTextGroup = true;
                Log.d(TAG, "Grupo de legendas encontrado com " + group.length + " faixas");
                
                for (int i = 0; i < group.length; i++) {
                    if (group.isTrackSelected(i)) {
                        isAnyTextSelected = true;
                        break;
                    }
                }
            }
        }
        
        // Sempre adicionar "Desabilitado" como primeira opção
        subtitleTracks.add(new TrackItem("Desabilitado", !isAnyTextSelected, C.TRACK_TYPE_TEXT));
        
        // Agora adicionar as faixas de legenda se houver
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() == C.TRACK_TYPE_TEXT) {
                for (int i = 0; i < group.length; i++) {
                    Format format = group.getTrackFormat(i);
                    boolean isSelected = group.isTrackSelected(i);
                    
                    // Get language and create label
                    String language = format.language != null && !format.language.isEmpty() ? format.language : "und";
                    String label = format.label != null && !format.label.isEmpty() ? format.label : "Legenda " + (i + 1);
                    
                    // Add more details to label if available
                    StringBuilder trackLabel = new StringBuilder(label);
                    if (!language.equals("und")) {
                        trackLabel.append(" (").append(language.toUpperCase()).append(")");
                    }
                    
                    // Obter o TrackGroup e índice correto
                    TrackGroup trackGroup = group.getMediaTrackGroup();
                    
                    subtitleTracks.add(new TrackItem(i, trackLabel.toString(), language, isSelected, trackGroup));
                    Log.d(TAG, "\ud83d\udcdd Faixa de legenda criada: idx=" + i + ", label=" + trackLabel.toString() + 
                        ", lang=" + language + ", selected=" + isSelected + ", group=" + trackGroup);
                }
            }
        }
        
        // With no text group the list holds only the disabled entry, marked selected.
        if (!hasTextGroup) {
            Log.d(TAG, "Nenhum grupo de legendas encontrado - apenas op\u00e7\u00e3o 'Desabilitado' dispon\u00edvel");
        }
        
        subtitleAdapter.updateTracks(subtitleTracks);
        Log.d(TAG, "Op\u00e7\u00f5es de legenda atualizadas: " + subtitleTracks.size() + " faixas");
    }
    
    /**
     * Applies an audio choice through the manager, then saves its language, marks it in the list
     * and schedules a check; the saving and marking below also happen when no override could be
     * applied.
     */
    private void selectAudioTrack(TrackItem trackItem) {
        Log.d(TAG, "=== SELECIONANDO FAIXA DE \u00c1UDIO (MovieActivity) ===");
        Log.d(TAG, "Faixa selecionada: " + trackItem.getLabel());
        Log.d(TAG, "\u00cdndice da faixa: " + trackItem.getTrackIndex());
        
        try {
            if (exoPlayerManager != null) {
                // An index of -1 changes nothing in the player; the language is still saved below.
                if (trackItem.getTrackIndex() == -1) {
                    // Fallback para faixa padrão/original
                    Log.d(TAG, "Faixa de fallback selecionada, n\u00e3o alterando configura\u00e7\u00e3o do player");
                } else {
                    Log.d(TAG, "\ud83c\udfaf Iniciando sele\u00e7\u00e3o de faixa de \u00e1udio");
                    
                    // Listar todas as faixas disponíveis para debugging
                    listAllAvailableTracks(C.TRACK_TYPE_AUDIO);
                    
                    TrackGroup trackGroup = trackItem.getTrackGroup();
                    
                    // The group stored with the item is used first, so the override targets the
                    // exact group the item was built from; an index outside it is logged and no
                    // override is made.
                    if (trackGroup != null) {
                        // Usar TrackGroup armazenado no item
                        if (trackItem.getTrackIndex() >= 0 && trackItem.getTrackIndex() < trackGroup.length) {
                            // Log detalhado sobre a faixa que está sendo selecionada
                            Format selectedFormat = trackGroup.getFormat(trackItem.getTrackIndex());
                            Log.d(TAG, "\ud83c\udfaf SELECIONANDO FAIXA DE \u00c1UDIO (TrackGroup direto):");
                            Log.d(TAG, "- \u00cdndice solicitado: " + trackItem.getTrackIndex());
                            Log.d(TAG, "- Label solicitado: " + trackItem.getLabel());
                            Log.d(TAG, "- Idioma solicitado: " + trackItem.getLanguage());
                            Log.d(TAG, "- Formato real no TrackGroup: idioma=" + selectedFormat.language + ", canais=" + selectedFormat.channelCount);
                            Log.d(TAG, "- TrackGroup: " + trackGroup + " (length: " + trackGroup.length + ")");
                            
                            // Aplicar TrackSelectionOverride
                            TrackSelectionOverride override = new TrackSelectionOverride(
                                trackGroup, 
                                Arrays.asList(trackItem.getTrackIndex())
                            );
                            // The override names one track index inside that group and goes
                            // through the manager for the audio type.
                            exoPlayerManager.setTrackSelectionOverride(C.TRACK_TYPE_AUDIO, override);
                            Log.d(TAG, "\u2705 Faixa de \u00e1udio selecionada diretamente com TrackGroup do item: " + 
                                  trackItem.getLabel() + " (grupo: " + trackGroup + ", \u00edndice: " + trackItem.getTrackIndex() + ")");
                        } else {
                            Log.e(TAG, "\u274c \u00cdndice inv\u00e1lido no TrackGroup do item: " + trackItem.getTrackIndex() + 
                                  " (max: " + (trackGroup.length - 1) + ")");
                        }
                    } else {
                        // Fallback: buscar TrackGroup nos tracks atuais
                        Tracks currentTracks = exoPlayerManager.getCurrentTracks();
                        // Without a stored group, the first audio group whose size covers the
                        // index receives the override, and the loop stops there.
                        if (currentTracks != null) {
                            boolean trackSelected = false;
                            for (Tracks.Group group : currentTracks.getGroups()) {
                                if (group.getType() == C.TRACK_TYPE_AUDIO) {
                                    Log.d(TAG, "\ud83c\udfb5 Processando grupo de \u00e1udio com " + group.length + " faixas");
                                    
                                    // Validar se o índice da faixa é válido
                                    if (trackItem.getTrackIndex() >= 0 && trackItem.getTrackIndex() < group.length) {
                                        // Usar o TrackGroup específico do grupo
                                        TrackGroup specificTrackGroup = group.getMediaTrackGroup();
                                        TrackSelectionOverride override = new TrackSelectionOverride(
                                            specificTrackGroup, 
                                            Arrays.asList(trackItem.getTrackIndex())
                                        );
                                        exoPlayerManager.setTrackSelectionOverride(C.TRACK_TYPE_AUDIO, override);
                                        trackSelected = true;
                                        Log.d(TAG, "\u2705 Faixa de \u00e1udio selecionada via fallback: " + trackItem.getLabel() + 
                                              " (grupo: " + specificTrackGroup + ", \u00edndice: " + trackItem.getTrackIndex() + ")");
                                        break;
                                    } else {
                                        Log.w(TAG, "\u26a0\ufe0f \u00cdndice de \u00e1udio inv\u00e1lido: " + trackItem.getTrackIndex() + 
                                              " (max: " + (group.length - 1) + ")");
                                    }
                                }
                            }
                            
                            if (!trackSelected) {
                                Log.e(TAG, "\u274c Nenhuma faixa de \u00e1udio compat\u00edvel encontrada para o \u00edndice: " + trackItem.getTrackIndex());
                            }
                        } else {
                            Log.e(TAG, "\u274c Nenhuma faixa dispon\u00edvel no player");
                        }
                    }
                }
                
                // Salvar preferências de áudio
                SharedPreferences preferences = getSharedPreferences("player_settings", MODE_PRIVATE);
                // The language saved here, e.g. "en", is read back by
                // loadAndApplySavedTrackSettings on the next start and matched against track
                // languages by exact equality.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("selected_audio_language", trackItem.getLanguage());
                editor.apply();
                Log.d(TAG, "\ud83d\udcbe Prefer\u00eancias de \u00e1udio salvas");
                
                // Atualiza o adapter para refletir a seleção
                updateAudioAdapterSelection(trackItem);
                
                // Confirmar se a faixa foi realmente aplicada
                verifyTrackSelection("\u00c1UDIO", C.TRACK_TYPE_AUDIO, trackItem.getLanguage());
            } else {
                Log.e(TAG, "\u274c ExoPlayerManager n\u00e3o inicializado");
            }
        } catch (Exception e) {
            Log.e(TAG, "\u274c Erro ao selecionar faixa de \u00e1udio", e);
        }
    }
    
    /**
     * Applies a subtitle choice, saves it, marks it in the list and then reapplies style, delay
     * and visibility, because a track change should not leave the view with default styling or
     * hidden.
     */
    private void selectSubtitleTrack(TrackItem trackItem) {
        Log.d(TAG, "=== SELECIONANDO FAIXA DE LEGENDA (MovieActivity) ===");
        Log.d(TAG, "Faixa selecionada: " + trackItem.getLabel());
        Log.d(TAG, "\u00cdndice da faixa: " + trackItem.getTrackIndex());
        Log.d(TAG, "\u00c9 desabilitada: " + trackItem.isDisabled());
        
        try {
            if (exoPlayerManager != null) {
                // The disabled entry goes through the manager's own disabling call and uses no
                // track group.
                if (trackItem.isDisabled()) {
                    // Desabilitar legendas usando o método especial
                    exoPlayerManager.disableSubtitlesWithSpecialCode();
                    Log.d(TAG, "\u2705 Legendas desabilitadas via m\u00e9todo especial");
                } else {
                    Log.d(TAG, "\ud83c\udfaf Iniciando sele\u00e7\u00e3o de faixa de legenda");
                    
                    // Listar todas as faixas disponíveis para debugging
                    listAllAvailableTracks(C.TRACK_TYPE_TEXT);
                    
                    // Usar método changeTrack
                    TrackGroup trackGroup = trackItem.getTrackGroup();
                    
                    if (trackGroup != null) {
                        // Usar TrackGroup armazenado no item
                        Log.d(TAG, "\ud83c\udfaf USANDO NOVO M\u00c9TODO changeTrack:");
                        Log.d(TAG, "- TrackGroup: " + trackGroup);
                        Log.d(TAG, "- \u00cdndice: " + trackItem.getTrackIndex());
                        Log.d(TAG, "- Label: " + trackItem.getLabel());
                        Log.d(TAG, "- Idioma: " + trackItem.getLanguage());
                        
                        // With a stored group, the manager's changeTrack gets that group and the
                        // item's index directly.
                        exoPlayerManager.changeTrack(trackGroup, trackItem.getTrackIndex(), C.TRACK_TYPE_TEXT);
                        Log.d(TAG, "\u2705 Chamada para changeTrack realizada com TrackGroup espec\u00edfico");
                    } else {
                        // Fallback: buscar TrackGroup nos tracks atuais
                        Log.d(TAG, "\ud83d\udd0d TrackGroup n\u00e3o dispon\u00edvel no item, buscando nos tracks atuais");
                        Tracks currentTracks = exoPlayerManager.getCurrentTracks();
                        if (currentTracks != null) {
                            boolean trackFound = false;
                            for (Tracks.Group group : currentTracks.getGroups()) {
                                // The fallback picks the first text group where the index is in
                                // range and the track is supported by the player.
                                if (group.getType() == C.TRACK_TYPE_TEXT) {
                                    // Validar se o índice da faixa é válido e suportado
                                    if (trackItem.getTrackIndex() >= 0 && trackItem.getTrackIndex() < group.length
                                            && group.isTrackSupported(trackItem.getTrackIndex())) {
                                        // Usar o TrackGroup específico do grupo
                                        TrackGroup specificTrackGroup = group.getMediaTrackGroup();
                                        Log.d(TAG, "\ud83c\udfaf USANDO NOVO M\u00c9TODO changeTrack (fallback):");
                                        Log.d(TAG, "- TrackGroup: " + specificTrackGroup);
                                        Log.d(TAG, "- \u00cdndice: " + trackItem.getTrackIndex());
                                        Log.d(TAG, "- Label: " + trackItem.getLabel());
                                        
                                        exoPlayerManager.changeTrack(specificTrackGroup, trackItem.getTrackIndex(), C.TRACK_TYPE_TEXT);
                                        trackFound = true;
                                        Log.d(TAG, "\u2705 Chamada para changeTrack realizada via fallback");
                                        break;
                                    } else {
                                        Log.w(TAG, "\u26a0\ufe0f Faixa inv\u00e1lida ou n\u00e3o suportada: \u00edndice=" + trackItem.getTrackIndex() + 
                                              ", max=" + (group.length - 1));
                                    }
                                }
                            }
                            
                            if (!trackFound) {
                                Log.e(TAG, "\u274c Nenhuma faixa de legenda compat\u00edvel encontrada");
                            }
                        } else {
                            Log.e(TAG, "\u274c Nenhuma faixa dispon\u00edvel no player");
                        }
                    }
                }
                
                // Salvar preferências de legenda
                SharedPreferences preferences = getSharedPreferences("player_settings", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Disabling saves enabled=false with a null language, so the next start turns text
                // off; choosing a track saves enabled=true and its language.
                if (trackItem.isDisabled()) {
                    editor.putBoolean("subtitles_enabled", false);
                    editor.putString("selected_subtitle_language", null);
                } else {
                    editor.putBoolean("subtitles_enabled", true);
                    editor.putString("selected_subtitle_language", trackItem.getLanguage());
                }
                editor.apply();
                Log.d(TAG, "\ud83d\udcbe Prefer\u00eancias de legenda salvas");
                
                // Atualiza o adapter para refletir a seleção
                updateSubtitleAdapterSelection(trackItem);
                
                // Confirmar se a faixa foi realmente aplicada
                verifyTrackSelection("LEGENDA", C.TRACK_TYPE_TEXT, trackItem.getLanguage());
                
                // Aplicar as configurações salvas para a legenda
                if (subtitleSettingsManager != null) {
                    // Style and delay are pushed again after every subtitle change, so a new track
                    // shows with the saved look.
                    applySavedSubtitleSettings();
                }
                
                // Garantir que a SubtitleView permaneça visível
                ensureSubtitleViewVisibility();
                
            } else {
                Log.e(TAG, "\u274c ExoPlayerManager n\u00e3o inicializado");
            }
        } catch (Exception e) {
            Log.e(TAG, "\u274c Erro ao selecionar faixa de legenda", e);
        }
    }
    
    /**
     * Verifica se o clique está dentro do intervalo permitido
     */
    private boolean isClickAllowed() {
        // Rejected clicks leave the timestamp alone, e.g. a click at 1000 ms passes, one at 1200
        // ms is dropped, and one at 1300 ms passes; the timestamp is shared, so the full-screen
        // and details actions throttle each other.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < CLICK_TIME_INTERVAL) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }
    
    /**
     * Atualiza a seleção visual no adapter de legendas
     */
    private void updateSubtitleAdapterSelection(TrackItem selectedTrack) {
        // Every item is cleared and the chosen one marked, then the same list is handed back so
        // the adapter redraws; the chosen item must be one of the adapter's own items for the mark
        // to show.
        if (subtitleAdapter != null) {
            // Desmarcar todos os itens
            for (TrackItem item : subtitleAdapter.getTracks()) {
                item.setSelected(false);
            }
            // Marcar o item selecionado
            selectedTrack.setSelected(true);
            // Atualizar a UI
            subtitleAdapter.updateTracks(subtitleAdapter.getTracks());
            Log.d(TAG, "\u2705 Adapter de legendas atualizado");
        }
    }
    
    /**
     * Atualiza a seleção visual no adapter de áudio
     */
    private void updateAudioAdapterSelection(TrackItem selectedTrack) {
        // Same approach as the subtitle list: clear every mark, set the chosen one, resubmit the
        // list.
        if (audioAdapter != null) {
            // Desmarcar todos os itens
            for (TrackItem item : audioAdapter.getTracks()) {
                item.setSelected(false);
            }
            // Marcar o item selecionado
            selectedTrack.setSelected(true);
            // Atualizar a UI
            audioAdapter.updateTracks(audioAdapter.getTracks());
            Log.d(TAG, "\u2705 Adapter de \u00e1udio atualizado");
        }
    }
    

    
    /**
     * Verifica, após um atraso, se uma faixa foi selecionada corretamente
     * @param trackTypeName Nome do tipo de faixa para logs (ex: "ÁUDIO", "LEGENDA")
     * @param trackType Tipo da faixa (C.TRACK_TYPE_AUDIO ou C.TRACK_TYPE_TEXT)
     * @param expectedLanguage Idioma esperado
     */
    private void verifyTrackSelection(String trackTypeName, int trackType, String expectedLanguage) {
        // The check runs 1000 ms later on the main thread and only logs; it never changes the
        // selection.
        if (exoPlayerManager == null) return;
        
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                Tracks tracks = exoPlayerManager.getCurrentTracks();
                if (tracks != null) {
                    Log.d(TAG, "\ud83d\udd0d VERIFICA\u00c7\u00c3O DE " + trackTypeName + " ===");
                    Log.d(TAG, "Idioma esperado: " + expectedLanguage);
                    
                    boolean trackFound = false;
                    boolean correctLanguage = false;
                    
                    for (Tracks.Group group : tracks.getGroups()) {
                        if (group.getType() == trackType) {
                            Log.d(TAG, "Grupo de " + trackTypeName.toLowerCase() + " encontrado com " + group.length + " faixas");
                            
                            for (int i = 0; i < group.length; i++) {
                                if (group.isTrackSelected(i)) {
                                    Format format = group.getTrackFormat(i);
                                    
                                    // Each selected track of the type is compared by exact
                                    // language string; a mismatch is logged but does not alter the
                                    // result beyond the log.
                                    if (expectedLanguage.equals(format.language)) {
                                        Log.d(TAG, "\u2705 " + trackTypeName + " CORRETA ATIVA: \u00edndice=" + i + 
                                              ", idioma=" + format.language + 
                                              ", label=" + format.label +
                                              ", mime=" + format.sampleMimeType);
                                        trackFound = true;
                                        correctLanguage = true;
                                    } else {
                                        Log.w(TAG, "\u26a0\ufe0f " + trackTypeName + " ATIVA MAS IDIOMA INCORRETO: \u00edndice=" + i + 
                                              ", idioma=" + format.language + " (esperado: " + expectedLanguage + ")" +
                                              ", label=" + format.label +
                                              ", mime=" + format.sampleMimeType);
                                        trackFound = true;
                                    }
                                }
                            }
                        }
                    }
                    
                    // The result is one of three logs: nothing selected, selected with another
                    // language, or the expected language found.
                    if (!trackFound) {
                        Log.w(TAG, "\u26a0\ufe0f NENHUMA " + trackTypeName + " ATIVA ENCONTRADA");
                    } else if (!correctLanguage) {
                        Log.e(TAG, "\u274c " + trackTypeName + " ATIVA MAS COM IDIOMA INCORRETO!");
                        Log.e(TAG, "\u274c Pode haver problema de sincroniza\u00e7\u00e3o ou sele\u00e7\u00e3o incorreta");
                    } else {
                        Log.d(TAG, "\u2705 " + trackTypeName + " SELECIONADA CORRETAMENTE");
                    }
                    Log.d(TAG, "========================");
                }
            } catch (Exception e) {
                Log.e(TAG, "\u274c Erro ao verificar sele\u00e7\u00e3o de " + trackTypeName.toLowerCase(), e);
            }
        }, 1000); // Delay para permitir que a seleção seja aplicada
    }
    
    /**
     * Verifica a seleção usando um idioma esperado vazio
     */
    private void verifyTrackSelection(String trackTypeName, int trackType) {
        verifyTrackSelection(trackTypeName, trackType, "");
    }
    
    /**
     * Lista todas as faixas disponíveis para debugging
     */
    private void listAllAvailableTracks(int trackType) {
        if (exoPlayerManager == null) return;
        
        try {
            Tracks tracks = exoPlayerManager.getCurrentTracks();
            if (tracks != null) {
                String typeName = (trackType == C.TRACK_TYPE_AUDIO) ? "\u00c1UDIO" : "LEGENDA";
                Log.d(TAG, "\ud83d\udccb LISTANDO TODAS AS FAIXAS DE " + typeName + " DISPON\u00cdVEIS:");
                
                // The counter only moves for groups of the asked type, so zero at the end means
                // there were none.
                int groupIndex = 0;
                for (Tracks.Group group : tracks.getGroups()) {
                    if (group.getType() == trackType) {
                        Log.d(TAG, "Grupo " + groupIndex + " (" + typeName + ") - " + group.length + " faixas:");
                        
                        for (int i = 0; i < group.length; i++) {
                            Format format = group.getTrackFormat(i);
                            boolean isSelected = group.isTrackSelected(i);
                            Log.d(TAG, "  [" + i + "] idioma=" + format.language + 
                                  ", label=" + format.label + 
                                  ", canais=" + format.channelCount +
                                  ", bitrate=" + format.bitrate +
                                  ", mime=" + format.sampleMimeType +
                                  ", selecionada=" + isSelected);
                        }
                        groupIndex++;
                    }
                }
                
                if (groupIndex == 0) {
                    Log.w(TAG, "\u274c Nenhum grupo de " + typeName + " encontrado!");
                }
                Log.d(TAG, "\ud83d\udccb ===========================");
            }
        } catch (Exception e) {
            Log.e(TAG, "\u274c Erro ao listar faixas dispon\u00edveis", e);
        }
    }
    

    
    /**
     * Garante que a SubtitleView permaneça visível e funcional
     */
    private void ensureSubtitleViewVisibility() {
        // Forces the subtitle view visible and lets embedded styles and sizes through, then logs
        // after 1000 ms whether it is still visible.
        if (playerView != null) {
            SubtitleView subtitleView = playerView.getSubtitleView();
            if (subtitleView != null) {
                // Garantir que a SubtitleView esteja visível
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setApplyEmbeddedStyles(true);
                subtitleView.setApplyEmbeddedFontSizes(true);
                Log.d(TAG, "\u2705 SubtitleView configurada e vis\u00edvel");
                
                // Verifica a visibilidade após um pequeno delay
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (subtitleView.getVisibility() == View.VISIBLE) {
                        Log.d(TAG, "\ud83d\udd0d SubtitleView permanece vis\u00edvel ap\u00f3s delay");
                    } else {
                        Log.w(TAG, "\u26a0\ufe0f SubtitleView foi escondida ap\u00f3s delay");
                    }
                }, 1000);
            } else {
                Log.w(TAG, "\u26a0\ufe0f SubtitleView n\u00e3o encontrada no PlayerView");
            }
        } else {
            Log.w(TAG, "\u26a0\ufe0f PlayerView n\u00e3o encontrada");
        }
    }
    
    /**
     * Implementações dos métodos da interface SubtitleSettingsManager.OnSettingsChangedListener
     */
    @Override
    public void onSizeChanged(int size) {
        // The new size is only logged; the full saved settings are applied again through the
        // manager.
        if (playerView != null && playerView.getSubtitleView() != null) {
            subtitleSettingsManager.applySettings(playerView.getSubtitleView());
            Log.d(TAG, "Tamanho da legenda atualizado: " + size);
        }
    }
    
    @Override
    public void onStyleChanged(int style) {
        // As with size, the style value is only logged and the manager reapplies all settings.
        if (playerView != null && playerView.getSubtitleView() != null) {
            subtitleSettingsManager.applySettings(playerView.getSubtitleView());
            Log.d(TAG, "Estilo da legenda atualizado: " + style);
        }
    }
    
    @Override
    public void onDelayChanged(float delay) {
        // Same seconds-to-milliseconds step as applySubtitleDelay, e.g. 0.5 gives 500; skipped
        // when no factory is joined.
        if (delayedRenderersFactory != null) {
            delayedRenderersFactory.setSubtitleOffset((long) (delay * 1000));
            Log.d(TAG, "Delay da legenda atualizado: " + delay + "s");
        }
    }
    
    /**
     * Carrega e aplica as configurações salvas de áudio e legenda
     */
    private void loadAndApplySavedTrackSettings() {
        // Needs the references taken by joinSharedPlayer; startPlaybackDirectly calls this right
        // after that join.
        if (player == null || trackSelector == null) {
            Log.w(TAG, "Cannot load track settings - player or trackSelector is null");
            return;
        }
        

        
        try {
            Log.d(TAG, "\ud83d\udd04 Loading saved track settings");
            
            // Carrega configurações de legenda primeiro
            if (subtitleSettingsManager != null) {
                // Subtitle style and delay are loaded and applied at once; the track choices wait
                // for the delayed block below.
                subtitleSettingsManager.loadSettings();
                applySavedSubtitleSettings();
                Log.d(TAG, "\u2705 Subtitle settings loaded and applied");
            }
            
            // Aguarda um pouco para o player estar totalmente pronto
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    // Runs 1000 ms after play() so the player has had time to report its tracks;
                    // with an empty track list nothing is matched and only the text-disabled flag
                    // can still take effect.
                    Tracks currentTracks = player.getCurrentTracks();
                    
                    // Carrega preferências salvas
                    SharedPreferences preferences = getSharedPreferences("player_settings", MODE_PRIVATE);
                    String savedAudioLanguage = preferences.getString("selected_audio_language", null);
                    String savedSubtitleLanguage = preferences.getString("selected_subtitle_language", null);
                    // With no saved preference subtitles count as enabled, so a first run leaves
                    // the player's own text choice alone unless a language was saved.
                    boolean subtitlesEnabled = preferences.getBoolean("subtitles_enabled", true);
                    
                    Log.d(TAG, "\ud83d\udcdd Saved track settings found:");
                    Log.d(TAG, "- Audio: " + savedAudioLanguage);
                    Log.d(TAG, "- Subtitle: " + savedSubtitleLanguage);
                    Log.d(TAG, "- Subtitles enabled: " + subtitlesEnabled);
                    
                    // All changes go into one builder and are applied with a single setParameters
                    // call below.
                    DefaultTrackSelector.Parameters.Builder builder = trackSelector.getParameters().buildUpon();
                    
                    // Aplica seleção de áudio salva
                    if (savedAudioLanguage != null) {
                        for (Tracks.Group group : currentTracks.getGroups()) {
                            if (group.getType() == C.TRACK_TYPE_AUDIO) {
                                for (int i = 0; i < group.length; i++) {
                                    Format format = group.getTrackFormat(i);
                                    // Matching is exact, so a saved "en" does not match a track
                                    // labelled "eng" and no override is made for it.
                                    if (format.language != null && format.language.equals(savedAudioLanguage)) {
                                        TrackGroup trackGroup = group.getMediaTrackGroup();
                                        TrackSelectionOverride override = new TrackSelectionOverride(
                                            trackGroup, 
                                            Arrays.asList(i)
                                        );
                                        // Audio overrides are cleared before each one is added, so
                                        // if several audio groups hold the language, the last
                                        // matching group is the one that stays.
                                        builder.clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                                               .addOverride(override);
                                        Log.d(TAG, "\u2705 Audio track restored: " + format.language);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    
                    // Aplica seleção de legenda salva
                    if (!subtitlesEnabled) {
                        // Desabilita legendas
                        builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true);
                        Log.d(TAG, "\u274c Subtitles disabled as per settings");
                    } else if (savedSubtitleLanguage != null) {
                        for (Tracks.Group group : currentTracks.getGroups()) {
                            if (group.getType() == C.TRACK_TYPE_TEXT) {
                                for (int i = 0; i < group.length; i++) {
                                    Format format = group.getTrackFormat(i);
                                    if (format.language != null && format.language.equals(savedSubtitleLanguage)) {
                                        TrackGroup trackGroup = group.getMediaTrackGroup();
                                        TrackSelectionOverride override = new TrackSelectionOverride(
                                            trackGroup, 
                                            Arrays.asList(i)
                                        );
                                        // Choosing a saved subtitle language also clears the
                                        // text-disabled flag, so an earlier disable does not hide
                                        // the restored track.
                                        builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                                               .addOverride(override);
                                        Log.d(TAG, "\u2705 Subtitle track restored: " + format.language);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    
                    // Aplica os parâmetros configurados
                    trackSelector.setParameters(builder.build());
                    
                    // Atualiza o modal
                    updateModalWithCurrentSettings();
                    
                    // Aplica as configurações de legenda por último para garantir estilo
                    if (subtitleSettingsManager != null) {
                        // Style is applied again last, after the track change, so the restored
                        // track shows with the saved look.
                        applySavedSubtitleSettings();
                    }
                    
                    Log.d(TAG, "\u2705 Track settings applied successfully");
                    
                } catch (Exception e) {
                    Log.e(TAG, "\u274c Error applying saved track settings", e);
                }
            }, 1000); // Aguarda 1 segundo para o player estar pronto
            
        } catch (Exception e) {
            Log.e(TAG, "\u274c Error loading saved track settings", e);
        }
    }
    
    /**
     * Needs subtitleSettingsManager and playerView, which is why onCreate calls it after both
     * exist; the view lookup failing leaves languageConfigModal null, and
     * showConfigReproducaoModal then retries.
     */
    private void initializeConfigModal() {
        Log.d(TAG, "\ud83d\udd0d DEBUG: Iniciando inicializa\u00e7\u00e3o do modal de configura\u00e7\u00e3o");
        
        try {
            // Verificar se subtitleSettingsManager existe
            if (subtitleSettingsManager == null) {
                Log.e(TAG, "\u274c ERROR: SubtitleSettingsManager \u00e9 nulo durante inicializa\u00e7\u00e3o do modal");
                return;
            }
            
            // Inicializar o Configuration Modal
            modalConfigReproducao = findViewById(R.id.modal_config_reproducao);
            if (modalConfigReproducao == null) {
                Log.e(TAG, "\u274c ERROR: View do modal n\u00e3o encontrada");
                return;
            }
            
            // Garantir que o modal comece oculto
            modalConfigReproducao.setVisibility(View.GONE);
            
            // The modal is given the shared manager, the player view and the settings manager, so
            // it can act on the player without going through this activity.
            languageConfigModal = new LanguageConfigModal(this, exoPlayerManager, playerView, subtitleSettingsManager);
            languageConfigModal.initialize(modalConfigReproducao);
            
            Log.d(TAG, "\u2705 LanguageConfigModal criado com sucesso");
            
            // Configurar adaptadores para seleção de opções
            audioAdapter = new TrackSelectionAdapter(new TrackSelectionAdapter.OnTrackSelectedListener() {
                @Override
                public void onTrackSelected(TrackItem trackItem, int position) {
                    // Audio picks go to selectAudioTrack and subtitle picks, below, to
                    // selectSubtitleTrack.
                    selectAudioTrack(trackItem);
                }
            });
            
            Log.d(TAG, "\u2705 AudioAdapter configurado");
            
            subtitleAdapter = new TrackSelectionAdapter(new TrackSelectionAdapter.OnTrackSelectedListener() {
                @Override
                public void onTrackSelected(TrackItem trackItem, int position) {
                    selectSubtitleTrack(trackItem);
                }
            });
            
            Log.d(TAG, "\u2705 SubtitleAdapter configurado");
            
            // Atualizar modal com as configurações atuais
            updateModalWithCurrentSettings();
            
            Log.d(TAG, "\u2705 Modal atualizado com configura\u00e7\u00f5es atuais");
            
            Log.d(TAG, "\u2705 Modal de configura\u00e7\u00e3o inicializado com sucesso");
            
        } catch (Exception e) {
            // A failure part-way leaves languageConfigModal null, so the next press of the
            // language button tries again.
            Log.e(TAG, "\u274c ERROR: Erro ao inicializar modal de configura\u00e7\u00e3o", e);
            e.printStackTrace();
            // Marcar como nulo para evitar NullPointerException
            languageConfigModal = null;
        }
    }
    
    /**
     * Opens the fullscreen player with current playback info
     */
    private void openFullscreenPlayer() {
        
        // Throttle button press to prevent rapid consecutive calls
        if (!isClickAllowed()) {
            return;
        }
        
        try {
            // Get current playback position
            long currentPosition = 0;
            // The position comes from the borrowed player; while that reference is null, e.g.
            // before the first join, 0 is sent.
            if (player != null) {
                currentPosition = player.getCurrentPosition();
            }
            

            // The full-screen screen gets the stream id, the position in milliseconds and, when
            // metadata has loaded, the title.
            Intent intent = new Intent(this, PlayerMovieActivity.class);
            intent.putExtra("stream_id", streamId);
            intent.putExtra("start_position", currentPosition);
            
            // Optionally add movie title
            if (currentMovieInfo != null && currentMovieInfo.getInfo() != null) {
                intent.putExtra("movie_title", currentMovieInfo.getInfo().getName());
            }

            // The manager is told before the next screen starts; onResume later calls the same
            // method with false.
            exoPlayerManager.cancelLifecycle(true);
            startActivity(intent);

        } catch (Exception e) {
            Log.e(TAG, "Erro ao abrir player em tela cheia", e);
        }
    }

    /**
     * Shows the movie details modal with information from the loaded movie
     */
    private void showMovieDetailsModal() {
        
        // Throttle button press to prevent rapid consecutive calls
        if (!isClickAllowed()) {
            return;
        }
        
        // Check if we have movie information loaded
        if (currentMovieInfo == null) {
            // Without loaded metadata the click does nothing, so the details views stay inert
            // until the repository answers.
            return;
        }
        
        try {
            FragmentManager fm = getSupportFragmentManager();
            ModalTitleDetailsFragment modalFragment = new ModalTitleDetailsFragment();
            
            // Passa as informações do filme para o modal
            Bundle args = new Bundle();
            VodInfo.Info info = currentMovieInfo.getInfo();
            if (info != null) {
                args.putString("title", info.getName());
                args.putString("synopsis", info.getPlot());
                args.putString("cast", info.getCast());
                args.putString("director", info.getDirector());
                args.putString("genre", info.getGenre());
                // The rating is sent as the text of the five-point number, zero included, while
                // the raw rating string used for display is not sent.
                args.putString("rating", String.valueOf(info.getRating5Based()));
                args.putString("release_date", info.getReleaseDate());
                args.putString("country", info.getCountry());
            }
            modalFragment.setArguments(args);
            
            modalFragment.show(fm, "fragment_modal_title_details");
        } catch (Exception e) {
            Log.e(TAG, "Erro ao mostrar modal de detalhes", e);
        }
    }
    
    /**
     * Carrega o progresso de visualização salvo e mostra o modal de continuar
     */
    private void loadAndResumeWatchProgress() {
        try {
            new Thread(() -> {
                try {
                    WatchProgress progress = database.watchProgressDao().getWatchProgress(streamId);
                    if (progress != null && progress.getLastWatchedPosition() > 0) {
                        // Mostra o modal de continuar VOD com a posição salva
                        long savedPosition = progress.getLastWatchedPosition();
                        runOnUiThread(() -> showContinuarVodModal(savedPosition));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Erro ao carregar progresso", e);
                }
            }).start();
        } catch (Exception e) {
            Log.e(TAG, "Erro ao iniciar carregamento de progresso", e);
        }
    }
    
    /**
     * Carrega o progresso de visualização salvo e retoma a reprodução DIRETAMENTE (sem modal)
     * Este método é chamado quando o usuário selecionou "Continuar" no modal
     */
    private void loadAndResumeWatchProgressDirectly() {
        // Only reached after play() and joinSharedPlayer, through resumeAfterPlay, so the seek is
        // applied to the player that play() just set up.
        try {
            new Thread(() -> {
                try {
                    WatchProgress progress = database.watchProgressDao().getWatchProgress(streamId);
                    if (progress != null && progress.getLastWatchedPosition() > 0) {
                        // Aplica a posição salva diretamente
                        long savedPosition = progress.getLastWatchedPosition();
                        runOnUiThread(() -> {
                            // The seek is posted to the UI thread; a missing record or a position
                            // of zero leaves playback at the start.
                            exoPlayerManager.seekTo(savedPosition);
                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Erro ao carregar progresso", e);
                }
            }).start();
        } catch (Exception e) {
            Log.e(TAG, "Erro ao iniciar carregamento de progresso", e);
        }
    }
    
    /**
     * Inicializa o modal de continuar VOD
     */
    private void initializeContinuarVodModal() {
        try {
            // Without this view the resume prompt cannot appear; checkProgressAndStartPlayback
            // would then leave playback waiting, since only the prompt's buttons start it.
            modalContinuarVod = findViewById(R.id.modal_continuar_vod);
            if (modalContinuarVod != null) {
                // Busca os TextViews do modal
                textViewContinuarEm = modalContinuarVod.findViewById(R.id.textView35);
                buttonComecarDoInicio = modalContinuarVod.findViewById(R.id.textView33_cont);
                buttonContinuar = modalContinuarVod.findViewById(R.id.textView32_cont);
                
                // Configura os listeners
                if (buttonComecarDoInicio != null) {
                    // The two buttons are the only ways out of the prompt, and both end in
                    // startPlaybackDirectly.
                    buttonComecarDoInicio.setOnClickListener(v -> onComecarDoInicioClick());
                }
                
                if (buttonContinuar != null) {
                    buttonContinuar.setOnClickListener(v -> onContinuarClick());
                }
                
                // Configura o comportamento de foco dos botões
                if (buttonComecarDoInicio != null) {
                    buttonComecarDoInicio.setOnFocusChangeListener((v, hasFocus) -> {
                        if (hasFocus) {
                            // Quando ganha foco, apenas garante que está focado
                            v.requestFocus();
                        }
                    });
                }
                
                if (buttonContinuar != null) {
                    buttonContinuar.setOnFocusChangeListener((v, hasFocus) -> {
                        if (hasFocus) {
                            // Quando ganha foco, apenas garante que está focado
                            v.requestFocus();
                        }
                    });
                }
                
                Log.d(TAG, "Modal continuar VOD inicializado com sucesso");
            } else {
                Log.e(TAG, "Modal continuar VOD n\u00e3o encontrado no layout");
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro ao inicializar modal continuar VOD", e);
        }
    }
    
    /**
     * Callback para o botão "Começar do início"
     */
    private void onComecarDoInicioClick() {
        Log.d(TAG, "Bot\u00e3o 'Come\u00e7ar do in\u00edcio' clicado");
        hideContinuarVodModal();
        // Starting over never sets resumeAfterPlay, so no seek follows play().
        hasLoadedInitialPosition = true; // Marca a posição inicial como carregada
        startPlaybackDirectly();
    }
    
    /**
     * Callback para o botão "Continuar"
     */
    private void onContinuarClick() {
        Log.d(TAG, "Bot\u00e3o 'Continuar' clicado");
        hideContinuarVodModal();
        // Inicia o player diretamente e carrega o progresso salvo
        resumeAfterPlay = true;
        // The flag must be set before startPlaybackDirectly, because it is read inside the block
        // that runs after play().
        startPlaybackDirectly();
    }
    
    /**
     * Exibe o modal de continuar VOD com a posição salva
     */
    private void showContinuarVodModal(long savedPosition) {
        try {
            if (modalContinuarVod != null) {
                // Formata o tempo para exibição
                String timeText = formatTime(savedPosition);
                // The saved position is shown through formatTime, e.g. 3725000 ms as "01:02:05".
                if (textViewContinuarEm != null) {
                    textViewContinuarEm.setText(timeText);
                }
                
                // Mostra o modal
                modalContinuarVod.setVisibility(View.VISIBLE);
                
                // Garante que o botão "Continuar" tenha foco inicial
                if (buttonContinuar != null) {
                    // Focus is requested in a post so it runs after the prompt has become visible
                    // and laid out, defaulting the choice to resuming.
                    buttonContinuar.post(() -> {
                        buttonContinuar.requestFocus();
                    });
                }
                
                Log.d(TAG, "Modal continuar VOD exibido com posi\u00e7\u00e3o: " + timeText);
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro ao exibir modal continuar VOD", e);
        }
    }
    
    /**
     * Oculta o modal de continuar VOD
     */
    private void hideContinuarVodModal() {
        try {
            if (modalContinuarVod != null) {
                // GONE removes the prompt from layout so D-pad focus can move back to the rest of
                // the screen.
                modalContinuarVod.setVisibility(View.GONE);
                Log.d(TAG, "Modal continuar VOD ocultado");
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro ao ocultar modal continuar VOD", e);
        }
    }
    
    /**
     * Formata o tempo em milissegundos para um formato legível
     */
    private String formatTime(long timeMs) {
        // Milliseconds are truncated to whole seconds first, e.g. 3725999 ms gives 3725 s, which
        // splits into 1 h, 2 min and 5 s.
        long seconds = timeMs / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        
        // The hours field appears only from one hour up, e.g. 125000 ms gives "02:05"; minutes are
        // taken modulo the hour, so they never pass 59.
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, secs);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", minutes, secs);
        }
    }
}
